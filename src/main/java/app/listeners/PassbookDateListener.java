/*
 * Writes the picked year, month and day into the passbook activity's calendar and then refreshes
 * its date label.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.dorrerio.ui.PassbookActivity;

import kotlin.jvm.internal.Intrinsics;

// Applies the picked date to the passbook
public final class PassbookDateListener implements DatePickerDialog.OnDateSetListener {
    public final PassbookActivity activity;
    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        PassbookActivity passbookActivity = this.activity;
        Intrinsics.checkNotNullParameter(passbookActivity, "this$0");
        // month arrives zero-based from DatePickerDialog, as Calendar.set expects, so it is passed
        // unchanged. The time-of-day fields keep their values.
        passbookActivity.calendar.set(year, month, day);
        passbookActivity.updateDateLabel();
    }
    public PassbookDateListener(PassbookActivity activity) { this.activity = activity; }
}
