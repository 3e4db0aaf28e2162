/*
 * Text watcher that passes the field's text to JodiBulkActivity only when its length is exactly
 * two characters. The before-change and on-change callbacks are empty, so all work happens after
 * the edit is applied.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorrerio.ui.JodiBulkActivity;

/** Forwards the input once exactly two digits have been entered. */
public final class JodiTwoDigitWatcher implements TextWatcher {

  public final JodiBulkActivity activity;

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public final void afterTextChanged(Editable editable) {
    String val = editable != null ? editable.toString() : null;
    String sVal = val != null ? val : "";
    // A null Editable has become an empty string above, so lengths of 0, 1 or 3 and more are all
    // ignored.
    if (sVal.length() == 2) {
      this.activity.onTwoDigitsEntered(sVal);
    }
  }

  public JodiTwoDigitWatcher(JodiBulkActivity activity) {
    this.activity = activity;
  }
}
