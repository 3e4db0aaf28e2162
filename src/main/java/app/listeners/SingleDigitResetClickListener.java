/*
 * Click listener for SingleDigitBulkActivity. Mode 0 finishes the activity; any other mode empties
 * the set of selected digits and redraws the parts of the screen that depend on it. Neither mode
 * changes the bids already added.
 */
package app.listeners;

import android.view.View;

import com.dorrerio.ui.SingleDigitBulkActivity;
import kotlin.jvm.internal.Intrinsics;

/** Mode 0 closes the screen; any other mode clears the selected digits. */
public final class SingleDigitResetClickListener implements View.OnClickListener {

  public final int mode;
  public final SingleDigitBulkActivity activity;

  @Override
  public final void onClick(View v) {
    switch (this.mode) {
      case 0:
        {
          SingleDigitBulkActivity singleDigitBulkActivity = activity;
          Intrinsics.checkNotNullParameter(singleDigitBulkActivity, "this$0");
          singleDigitBulkActivity.finish();
          break;
        }

      default:
        {
          SingleDigitBulkActivity singleDigitBulkActivity = activity;
          Intrinsics.checkNotNullParameter(singleDigitBulkActivity, "this$0");
          // The grid, summary and submit button are refreshed after clearing, so none of them
          // keeps showing the old selection.
          singleDigitBulkActivity.selectedDigits.clear();
          singleDigitBulkActivity.refreshDigitGrid();
          singleDigitBulkActivity.refreshSummary();
          singleDigitBulkActivity.refreshSubmitButton();
          break;
        }
    }
  }

  public SingleDigitResetClickListener(SingleDigitBulkActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }
}
