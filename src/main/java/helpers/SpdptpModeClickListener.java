/*
 * Handles two clicks on the SP DP TP screen by changing SPDPTPActivity's state and asking it to
 * redraw: one chooses the Open session and the other empties the selection.
 */
package helpers;

import android.view.View;

import com.dorrerio.ui.SPDPTPActivity;

/**
 * Action 0 selects the Open session while it is still available and restarts the countdown. Any
 * other value clears every chosen pana.
 */
public final class SpdptpModeClickListener implements View.OnClickListener {
    public final SPDPTPActivity activity;
    public final int action;

    public SpdptpModeClickListener(SPDPTPActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        SPDPTPActivity activity = this.activity;
        switch (action) {
            case 0:
                // When Open is unavailable, sessionMode, the buttons and the timer all stay as
                // they were.
                if (!activity.openSessionAvailable) {
                    activity.showToast("Open session is closed. Closed at " + activity.openTime);
                    return;
                }
                // sessionMode is set before updateSessionButtons and startTimer run, so both see
                // "Open".
                activity.sessionMode = "Open";
                activity.updateSessionButtons();
                activity.startTimer();
                return;
            default:
                // The list is cleared in place, so the adapter that holds it only needs a notify
                // before the count and total are recomputed.
                activity.selectedPanas.clear();
                activity.panaAdapter.notifyDataSetChanged();
                activity.updateSummary();
                return;
        }
    }
}
