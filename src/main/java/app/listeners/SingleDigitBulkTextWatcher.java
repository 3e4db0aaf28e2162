/*
 * Recomputes the single-digit bulk totals each time the watched field's text has changed.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorrerio.ui.SingleDigitBulkActivity;

public final class SingleDigitBulkTextWatcher implements TextWatcher {
    public final SingleDigitBulkActivity activity;
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }
    /**
     * The before and on-change hooks are empty. Totals are refreshed here, once per edit, after
     * the new text has been applied.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        activity.updateTotals();
    }
    public SingleDigitBulkTextWatcher(SingleDigitBulkActivity activity) { this.activity = activity; }
}
