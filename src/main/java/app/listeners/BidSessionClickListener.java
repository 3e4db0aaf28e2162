/*
 * Handles two session-screen clicks selected by mode: mode 0 switches the activity to the Open
 * session when it is still available, and any other mode validates the activity's bid list and
 * hands it to a background submission task. Both paths read and write state held on the shared
 * SingleDigitActivity, so the listener keeps no data of its own.
 */
package app.listeners;

import android.view.View;

import com.dorrerio.ui.SingleDigitActivity;

import java.util.ArrayList;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class BidSessionClickListener implements View.OnClickListener {
    public final SingleDigitActivity activity;
    public final int mode;

    public BidSessionClickListener(SingleDigitActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SingleDigitActivity activity = this.activity;
        switch (mode) {
            case 0:
                // When the open session has ended, only a toast naming its close time is shown and
                // the current session stays unchanged.
                if (!activity.openSessionAvailable) {
                    activity.showToast("Open session is closed. Closed at " + activity.openSessionCloseTime);
                } else {
                    // The session is set before the two refresh calls so they draw from the new
                    // value.
                    activity.session = "Open";
                    activity.updateSessionButtons();
                    activity.updateSessionLabel();
                }
                break;
            default:
                ArrayList<BidRecord> bids = activity.bids;
                if (bids.isEmpty()) {
                    activity.showToast("Please add at least one bid");
                    break;
                }
                // The first bid whose session is no longer open stops submission with a return, so
                // one closed bid blocks the whole list.
                for (BidRecord bid : bids) {
                    if (!activity.isSessionOpen(bid.session)) {
                        activity.showToast("Some bids are for closed sessions. Please remove them.");
                        return;
                    }
                }
                String storedMobile = activity.prefManager.getUserMobile();
                String mobile = storedMobile != null ? StringsKt.trim((CharSequence) storedMobile).toString() : null;
                // Submission needs a stored mobile number that is non-empty after trimming.
                if (mobile == null || mobile.length() == 0) {
                    activity.showToast("Missing user mobile, please re-login");
                    break;
                }
                // Points are summed as ints and then widened, so bids of 10 and 25 give 35.0.
                int total = 0;
                for (BidRecord bid : bids) {
                    total += bid.points;
                }
                double totalPoints = total;
                // The button is disabled and relabelled before the launch, so further taps cannot
                // start a second submission while this one runs on the IO dispatcher.
                activity.btnSubmit.setEnabled(false);
                activity.btnSubmit.setText("Submitting...");
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubmitBidsTask(mobile, totalPoints, activity, null));
                break;
        }
    }
}
