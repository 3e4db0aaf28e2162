/*
 * One listener class for the tiles of the game-play menu, with kind naming the tapped tile. Most
 * branches play the press animation on the tapped view and then ask the activity to open a game
 * screen, passing a label, a numeric game type and the screen class. The Jodi Bulk branch consults
 * isBlockedGameType first. The Group Pana branch opens nothing and only shows a toast.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.dorrerio.ui.GamePlayActivity;
import com.dorrerio.ui.HalfSangamActivity;
import com.dorrerio.ui.JodiBulkActivity;
import com.dorrerio.ui.PannaActivity;
import com.dorrerio.ui.SPDPTPActivity;
import com.dorrerio.ui.SingleDigitActivity;

import kotlin.jvm.internal.Intrinsics;

// Opens the game type picked from the game menu
public final class GameMenuClickListener implements View.OnClickListener {
    /**
     * 0 is single digit, 1 half sangam, 2 group pana, 3 jodi bulk and 4 double panna, and any
     * other value opens SP DP TP.
     */
    public final int kind;
    public final GamePlayActivity activity;
    @Override
    public final void onClick(View view) { switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullExpressionValue(view, "it");
                activity.animatePress(view);
                // The second argument is the game type for openGameType. The branches pass 1, 6,
                // 2, 4 and 3, so it does not follow kind.
                activity.openGameType("Single Digit", 1, SingleDigitActivity.class);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullExpressionValue(view, "it");
                activity.animatePress(view);
                activity.openGameType("Half Sangam", 6, HalfSangamActivity.class);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullExpressionValue(view, "it");
                activity.animatePress(view);
                // Opens nothing and only shows a short toast.
                Toast.makeText(activity, "Group Pana" + " - Coming Soon!", Toast.LENGTH_SHORT).show();
                return;
            case 3:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The block check runs before animatePress, so a blocked tile gets only the closed
                // toast and no press animation.
                if (activity.isBlockedGameType("Jodi Bulk")) {
                    activity.showClosedToast("Jodi Bulk");
                    return;
                } else {
                    Intrinsics.checkNotNullExpressionValue(view, "it");
                    activity.animatePress(view);
                    activity.openGameType("Jodi Bulk", 2, JodiBulkActivity.class);
                    return;
                }
            case 4:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullExpressionValue(view, "it");
                activity.animatePress(view);
                activity.openGameType("Double Panna", 4, PannaActivity.class);
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullExpressionValue(view, "it");
                activity.animatePress(view);
                // default also catches any kind above 4 or below 0, so an unexpected value opens
                // this screen rather than failing.
                activity.openGameType("SP DP TP", 3, SPDPTPActivity.class);
                return;
        } }
    /**
     * Argument order is activity then kind, unlike ClickDispatcher, which takes kind first.
     */
    public GameMenuClickListener(GamePlayActivity activity, int kind) { this.kind = kind; this.activity = activity; }
}
