package app.listeners;

import android.view.View;

import com.dorrerio.ui.DoublePanaBulkActivity;
import com.dorrerio.ui.FullSangamActivity;
import com.dorrerio.ui.GamePlayActivity;
import com.dorrerio.ui.MotorActivity;
import com.dorrerio.ui.PannaActivity;
import com.dorrerio.ui.SingleDigitBulkActivity;

// Opens the game type picked from the game menu
public final class GameCardClickListener implements View.OnClickListener {
    /**
     * Kinds 0 to 3 are SP Motor, Full Sangam, Single Digit Bulk and Single Panna. Any other kind
     * opens Double Panna Bulk.
     */
    public final int kind;
    public final GamePlayActivity activity;
    @Override
    public final void onClick(View view) { switch (kind) {
            case 0:
                activity.animatePress(view);
                activity.openGameType("SP Motor", 3, MotorActivity.class);
                return;
            case 1:
                // Full Sangam is blocked in the close session, as the dimmed card shows.
                if (activity.isBlockedGameType("Full Sangam")) {
                    activity.showClosedToast("Full Sangam");
                    return;
                }
                activity.animatePress(view);
                activity.openGameType("Full Sangam", 7, FullSangamActivity.class);
                return;
            case 2:
                activity.animatePress(view);
                activity.openGameType("Single Digit Bulk", 1, SingleDigitBulkActivity.class);
                return;
            case 3:
                activity.animatePress(view);
                activity.openGameType("Single Panna", 3, PannaActivity.class);
                return;
            default:
                activity.animatePress(view);
                activity.openGameType("Double Panna Bulk", 4, DoublePanaBulkActivity.class);
                return;
        } }
    public GameCardClickListener(GamePlayActivity activity, int kind) { this.kind = kind; this.activity = activity; }
}
