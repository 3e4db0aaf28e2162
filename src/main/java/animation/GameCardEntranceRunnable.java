package animation;

import android.view.animation.OvershootInterpolator;

import androidx.cardview.widget.CardView;

import com.dorrerio.ui.GamePlayActivity;

/**
 * Runnables posted by GamePlayActivity. Id 5 plays the card entrance: every card goes back to its
 * scale and position, each one 50 ms after the previous; hidden cards come to full alpha and the
 * cards dimmed for the close session stay at their alpha.
 */
public final class GameCardEntranceRunnable implements Runnable {
    public final int id;
    public final Object target;

    public GameCardEntranceRunnable(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (id) {
            case 5:
                GamePlayActivity activity = (GamePlayActivity) target;
                CardView[] cards = {activity.btnSingleDigit, activity.btnSingleDigitBulk, activity.btnJodi, activity.btnJodiBulk, activity.btnSinglePanna, activity.btnSinglePannaBulk, activity.btnDoublePanna, activity.btnDoublePannaBulk, activity.btnTriplePanna, activity.btnSPDPTP, activity.btnSPMotor, activity.btnDPMotor, activity.btnHalfSangam, activity.btnFullSangam, activity.btnGroupJodi, activity.btnGroupPana};
                for (int i = 0; i < cards.length; i++) {
                    cards[i].animate().alpha(cards[i].getAlpha() == 0f ? 1f : cards[i].getAlpha()).scaleX(1f).scaleY(1f).translationY(0f)
                            .setStartDelay(50L * i).setDuration(400L)
                            .setInterpolator(new OvershootInterpolator(1.5f)).start();
                }
                break;
        }
    }
}
