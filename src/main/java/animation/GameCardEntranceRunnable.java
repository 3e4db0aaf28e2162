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
                GamePlayActivity a = (GamePlayActivity) target;
                CardView[] cards = {a.btnSingleDigit, a.btnSingleDigitBulk, a.btnJodi, a.btnJodiBulk, a.btnSinglePanna, a.btnSinglePannaBulk, a.btnDoublePanna, a.btnDoublePannaBulk, a.btnTriplePanna, a.btnSPDPTP, a.btnSPMotor, a.btnDPMotor, a.btnHalfSangam, a.btnFullSangam, a.btnGroupJodi, a.btnGroupPana};
                for (int i = 0; i < cards.length; i++) {
                    cards[i].animate().alpha(cards[i].getAlpha() == 0f ? 1f : cards[i].getAlpha()).scaleX(1f).scaleY(1f).translationY(0f)
                            .setStartDelay(50L * i).setDuration(400L)
                            .setInterpolator(new OvershootInterpolator(1.5f)).start();
                }
                break;
        }
    }
}
