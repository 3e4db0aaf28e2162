/*
 * Click listener for PannaActivity whose behaviour is fixed by the mode given at construction.
 * Mode 0 switches the session to Open when that session is still open. Every other mode checks the
 * bid list, each bid's session and the stored mobile number. It then disables the submit button
 * and hands the submission to PannaSubmitCoroutine on the IO dispatcher. A failed check shows one
 * message and returns without touching the button.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import app.utils.PrefManager;
import models.BidRow;
import com.dorrerio.ui.PannaActivity;

import java.util.ArrayList;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/** Mode 0 switches PannaActivity to the open session; any other mode submits the collected bids. */
public final class PannaSessionSubmitClickListener implements View.OnClickListener {

  public final int mode;
  public final PannaActivity activity;

  @Override
  public final void onClick(View v) {
    switch (this.mode) {
      case 0:
        {
          PannaActivity pannaActivity = activity;
          Intrinsics.checkNotNullParameter(pannaActivity, "this$0");
          // The open tab is refused while the open session is closed, so session never
          // switches to a closed session here.
          if (!pannaActivity.isSessionOpen) {
            pannaActivity.showMessage("Open session is closed. Closed at " + pannaActivity.closeTime);
          } else {
            pannaActivity.session = "Open";
            // After session is set, the tabs and totals are refreshed so the screen matches the
            // new value.
            pannaActivity.updateSessionTabs();
            pannaActivity.updateTotals();
          }
          break;
        }

      default:
        {
          PannaActivity pannaActivity = activity;
          Intrinsics.checkNotNullParameter(pannaActivity, "this$0");
          ArrayList<BidRow> bids = pannaActivity.bids;
          // Checks run in this order: empty list, then any bid in an invalid session, then a
          // missing mobile; the first failure stops submission.
          if (bids.isEmpty()) {
            pannaActivity.showMessage("Please add at least one bid");
          } else {
            boolean hasClosedSession = false;
            // The loop stops at the first bid whose session isSessionValid rejects; one such bid
            // blocks the whole batch.
            for (BidRow bid : bids) {
              if (!pannaActivity.isSessionValid(bid.session)) {
                hasClosedSession = true;
                break;
              }
            }
            if (hasClosedSession) {
              pannaActivity.showMessage("Some bids are for closed sessions. Please remove them.");
            } else {
              PrefManager prefManager = pannaActivity.prefManager;
              if (prefManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                throw null;
              }
              String string = prefManager.getMobile();
              // The mobile is trimmed, so a stored value of only spaces counts as missing, the
              // same as null.
              String mobile = string != null ? StringsKt.trim((CharSequence) string).toString() : null;
              if (mobile == null || mobile.length() == 0) {
                pannaActivity.showMessage("Missing user mobile, please re-login");
              } else {
                int sumOfAmounts = 0;
                // Points are summed as an int and then widened to double for the coroutine; e.g.
                // bids of 10, 20 and 5 give 35.0.
                for (BidRow bid : bids) {
                  sumOfAmounts += bid.points;
                }
                double totalAmount = sumOfAmounts;

                View submitButton = pannaActivity.submitButton;
                if (submitButton == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                  throw null;
                }
                // The button is disabled and relabelled before the launch, so further taps cannot
                // start a second submission while this one runs; the relabel also requires the
                // button to be a TextView.
                submitButton.setEnabled(false);
                ((TextView) pannaActivity.submitButton).setText("Submitting...");
                // The scope is built on Dispatchers.IO only and is not tied to the activity; the
                // coroutine gets the trimmed mobile, the total and the activity itself.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PannaSubmitCoroutine(mobile, totalAmount, pannaActivity, null));
              }
            }
          }
          break;
        }
    }
  }

  public PannaSessionSubmitClickListener(PannaActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }
}
