/*
 * A click listener for game menu buttons, where the kind fixed at construction picks the game type
 * that opens. Most kinds animate the press, then call openGameType with a display name, a numeric
 * game type and the activity class. Group Jodi and Jodi first ask the activity whether the type is
 * blocked and show the closed toast instead.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.dorrerio.ui.GamePlayActivity;
import com.dorrerio.ui.JodiActivity;
import com.dorrerio.ui.MotorActivity;
import com.dorrerio.ui.PannaActivity;
import com.dorrerio.ui.SinglePanaBulkActivity;

// Opens the game type picked from the game menu
public final class GameButtonClickListener implements View.OnClickListener {
    /**
     * Kinds 0 to 3 are DP Motor, Group Jodi, Jodi and Single Panna Bulk. Any other kind opens
     * Triple Panna.
     */
    public final int kind;
    /**
     * Supplies the press animation, the blocked check, the toasts and the navigation.
     */
    public final GamePlayActivity activity;
    @Override
    public final void onClick(View view) { switch (kind) {
            case 0:
                activity.animatePress(view);
                // DP Motor shares MotorActivity with SP Motor, which passes 3; the game type 4
                // tells them apart.
                activity.openGameType("DP Motor", 4, MotorActivity.class);
                return;
            case 1:
                // A blocked type returns before animatePress, so the button gets no press
                // feedback.
                if (activity.isBlockedGameType("Group Jodi")) {
                    activity.showClosedToast("Group Jodi");
                    return;
                }
                activity.animatePress(view);
                // Opens nothing, like Group Pana.
                Toast.makeText(activity, "Group Jodi" + " - Coming Soon!", Toast.LENGTH_SHORT).show();
                return;
            case 2:
                if (activity.isBlockedGameType("Jodi")) {
                    activity.showClosedToast("Jodi");
                    return;
                }
                activity.animatePress(view);
                activity.openGameType("Jodi", 2, JodiActivity.class);
                return;
            case 3:
                activity.animatePress(view);
                // Unlike Jodi, Single Panna Bulk opens with no blocked check.
                activity.openGameType("Single Panna Bulk", 3, SinglePanaBulkActivity.class);
                return;
            default:
                activity.animatePress(view);
                activity.openGameType("Triple Panna", 5, PannaActivity.class);
                return;
        } }
    /**
     * The kind never changes after construction, so each button keeps one destination.
     */
    public GameButtonClickListener(GamePlayActivity activity, int kind) { this.kind = kind; this.activity = activity; }
}
