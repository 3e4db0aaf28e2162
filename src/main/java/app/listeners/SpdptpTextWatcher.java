/*
 * Recomputes SPDPTPActivity's summary after every edit of the watched field; the before and during
 * callbacks do nothing.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorrerio.ui.SPDPTPActivity;

public final class SpdptpTextWatcher implements TextWatcher {
    public final SPDPTPActivity activity;

    @Override
    public final void afterTextChanged(Editable editable) {
        // afterTextChanged also fires for programmatic changes, so setting the text in code
        // refreshes the summary too.
        this.activity.updateSummary();
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    public SpdptpTextWatcher(SPDPTPActivity activity) {
        this.activity = activity;
    }
}
