/*
 * Click listener for SingleDigitBulkActivity. Mode 0 makes Close the current session type when the
 * close session is still open, then redraws the tabs and the digit grid. Any other mode checks for
 * a non-empty bid list, no bid in an invalid session and a non-blank stored mobile. It then sums
 * the points, disables the submit button and launches SingleDigitSubmitCoroutine on the IO
 * dispatcher. A failed check shows one message and leaves the button enabled.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import app.utils.PrefManager;
import com.dorrerio.ui.SingleDigitBulkActivity;

import java.util.ArrayList;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/** Mode 0 switches to the close session; any other mode submits the collected bids. */
public final class SingleDigitSubmitClickListener implements View.OnClickListener {

  public final int mode;
  public final SingleDigitBulkActivity activity;

  @Override
  public final void onClick(View v) {
    switch (this.mode) {
      case 0:
        {
          SingleDigitBulkActivity singleDigitBulkActivity = activity;
          Intrinsics.checkNotNullParameter(singleDigitBulkActivity, "this$0");
          // isCloseSession controls the switch, so sessionType becomes Close only while that
          // session is open; otherwise the stored closing time is shown.
          if (!singleDigitBulkActivity.isCloseSession) {
            singleDigitBulkActivity.showMessage("Close session is closed. Closed at " + singleDigitBulkActivity.closeSessionCloseTime);
          } else {
            singleDigitBulkActivity.sessionType = "Close";
            singleDigitBulkActivity.updateSessionTabs();
            singleDigitBulkActivity.refreshDigitGrid();
          }
          break;
        }

      default:
        {
          SingleDigitBulkActivity singleDigitBulkActivity = activity;
          Intrinsics.checkNotNullParameter(singleDigitBulkActivity, "this$0");
          ArrayList<BidRecord> bids = singleDigitBulkActivity.bids;
          if (bids.isEmpty()) {
            singleDigitBulkActivity.showMessage("Please add at least one bid");
          } else {
            boolean hasClosedSession = false;
            // A single bid whose session fails isSessionValid blocks the whole batch until it is
            // removed.
            for (BidRecord bid : bids) {
              if (!singleDigitBulkActivity.isSessionValid(bid.session)) {
                hasClosedSession = true;
                break;
              }
            }
            if (hasClosedSession) {
              singleDigitBulkActivity.showMessage("Some bids are for closed sessions. Please remove them.");
            } else {
              PrefManager prefManager = singleDigitBulkActivity.prefManager;
              if (prefManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                throw null;
              }
              String string = prefManager.getMobile();
              // Trimming makes a blank stored mobile count as missing, the same as null.
              String mobile = string != null ? StringsKt.trim((CharSequence) string).toString() : null;
              if (mobile == null || mobile.length() == 0) {
                singleDigitBulkActivity.showMessage("Missing user mobile, please re-login");
              } else {
                int sumOfAmounts = 0;
                // E.g. bids of 25, 25 and 100 points sum to 150, passed on as 150.0.
                for (BidRecord bid : bids) {
                  sumOfAmounts += bid.points;
                }
                double totalAmount = sumOfAmounts;

                View submitButton = singleDigitBulkActivity.submitButton;
                if (submitButton == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                  throw null;
                }
                // The button is disabled and relabelled before the launch, so another tap cannot
                // start a second submission; the relabel cast needs the button to be a TextView.
                submitButton.setEnabled(false);
                ((TextView) singleDigitBulkActivity.submitButton).setText("Submitting...");
                // The scope wraps Dispatchers.IO only and is not tied to the activity's lifecycle;
                // the coroutine receives the trimmed mobile, the total and the activity.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SingleDigitSubmitCoroutine(mobile, totalAmount, singleDigitBulkActivity, null));
              }
            }
          }
          break;
        }
    }
  }

  public SingleDigitSubmitClickListener(SingleDigitBulkActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }
}
