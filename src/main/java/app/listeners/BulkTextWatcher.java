/*
 * Recomputes the bulk double-pana screen's total whenever the watched text changes. Only
 * afterTextChanged does any work: it calls the activity's updateTotal. The other two TextWatcher
 * callbacks are left empty.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorrerio.ui.DoublePanaBulkActivity;

import java.util.List;
import java.util.Map;

public final class BulkTextWatcher implements TextWatcher {

    public final DoublePanaBulkActivity activity;
    public BulkTextWatcher(DoublePanaBulkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {
        activity.updateTotal();
    }
}
