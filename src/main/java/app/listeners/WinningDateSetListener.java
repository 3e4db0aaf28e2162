/*
 * Writes a picked date into WinningActivity's calendar and then refreshes the on-screen date label
 * from it.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.dorrerio.ui.WinningActivity;
import kotlin.jvm.internal.Intrinsics;

public final class WinningDateSetListener implements DatePickerDialog.OnDateSetListener {

  public final WinningActivity activity;

  @Override
  public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
    WinningActivity winningActivity = activity;
    Intrinsics.checkNotNullParameter(winningActivity, "this$0");
    // DatePicker's month is zero-based, as Calendar.set expects, so it is passed through
    // unchanged; the time of day in the calendar is kept.
    winningActivity.calendar.set(year, month, dayOfMonth);
    winningActivity.updateDateLabel();
  }

  public WinningDateSetListener(WinningActivity activity) {
    this.activity = activity;
  }
}
