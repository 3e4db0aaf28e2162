/*
 * Recomputes the Jodi bulk totals after every edit of the field it is attached to.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorrerio.ui.JodiBulkActivity;

public final class JodiBulkTextWatcher implements TextWatcher {
    public final JodiBulkActivity activity;
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }
    /**
     * The other two hooks are empty, so totals are recomputed once per change, after the new text
     * is in place.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        activity.updateTotals();
    }
    public JodiBulkTextWatcher(JodiBulkActivity activity) { this.activity = activity; }
}
