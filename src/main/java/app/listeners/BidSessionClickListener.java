package app.listeners;

import android.view.View;

import com.dorrerio.ui.SingleDigitActivity;

import java.util.ArrayList;

/**
 * Mode 0 selects the Open session. Any other mode submits all bids.
 */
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
                // When Open is unavailable, selectedSession stays as it was and only the closing
                // time is shown.
                if (!activity.openSessionAvailable) {
                    activity.showToast("Open session is closed. Closed at " + activity.openSessionCloseTime);
                } else {
                    activity.selectedSession = "Open";
                    activity.updateSessionButtons();
                    activity.updateSessionLabel();
                }
                break;
            default:
                ArrayList<DigitBid> bids = activity.bids;
                if (bids.isEmpty()) {
                    activity.showToast("Please add at least one bid");
                    break;
                }
                // A single bid in a closed session blocks the whole submission.
                for (DigitBid bid : bids) {
                    if (!activity.isSessionOpen(bid.session)) {
                        activity.showToast("Some bids are for closed sessions. Please remove them.");
                        return;
                    }
                }
                String storedMobile = activity.prefManager.getUserMobile();
                String mobile = storedMobile != null ? b7.o.l0(storedMobile).toString() : null;
                // Submission needs a stored mobile number that is non-empty after b7.o.l0.
                if (mobile == null || mobile.length() == 0) {
                    activity.showToast("Missing user mobile, please re-login");
                    break;
                }
                // Points are summed as an int and then widened, so bids of 10, 20 and 5 give 35.0.
                int total = 0;
                for (DigitBid bid : bids) {
                    total += bid.points;
                }
                double totalPoints = total;
                // Disabled before the task starts, so taps made during submission cannot start a
                // second one.
                activity.btnSubmit.setEnabled(false);
                activity.btnSubmit.setText("Submitting...");
                a0.a_2.w(c7.w_2.a(c7.g0_2.b), null, new SubmitBidsTask(mobile, totalPoints, activity, null), 3);
                break;
        }
    }
}
