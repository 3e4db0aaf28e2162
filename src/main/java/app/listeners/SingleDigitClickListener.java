package app.listeners;

import android.view.View;

import com.dorrerio.ui.AddDigitBidTask;
import com.dorrerio.ui.SingleDigitActivity;

import inputs.EditTextUtils;

/**
 * Mode 0 closes the screen. Any other mode checks and places a single-digit bid.
 */
public final class SingleDigitClickListener implements View.OnClickListener {
    public final SingleDigitActivity activity;
    public final int mode;

    public SingleDigitClickListener(SingleDigitActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SingleDigitActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.finish();
                break;
            default:
                // If the selected session is not open, the click does nothing, with no toast.
                if (activity.isSessionOpen(activity.selectedSession)) {
                    String digit = EditTextUtils.getText(activity.etDigit);
                    String points = EditTextUtils.getText(activity.etPoints);
                    String error;
                    if (digit.length() == 0) {
                        error = "Please enter digit";
                    } else if (digit.length() == 1) {
                        if (Character.isDigit(digit.charAt(0))) {
                            // Points must be non-empty, pass b7.j_2.K and parse to more than zero.
                            // The value passed on is parsed a second time.
                            if (points.length() != 0 && b7.j_2.K(points) != null && Integer.parseInt(points) > 0) {
                                int pointsValue = Integer.parseInt(points);
                                a0.a_2.w(c7.w_2.a(g7.m_2.a), null,
                                        new AddDigitBidTask(activity, pointsValue, digit, null), 3);
                                // A bid that is started returns here and skips the error toast.
                                return;
                            }
                            error = "Please enter valid points";
                        } else {
                            error = "Please enter a single digit (0-9)";
                        }
                    } else {
                        error = "Please enter a single digit (0-9)";
                    }
                    activity.showToast(error);
                }
                break;
        }
    }
}
