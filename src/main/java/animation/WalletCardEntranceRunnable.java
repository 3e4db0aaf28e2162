/*
 * For id 2, run animates the one card given to the constructor over 450 ms. Any other id leaves
 * the card untouched.
 */
package animation;

import android.view.animation.OvershootInterpolator;

import androidx.cardview.widget.CardView;

import com.dorrerio.ui.WalletActivity;

/** Id 2: one wallet card's entrance, back to full alpha, scale and position. */
public final class WalletCardEntranceRunnable implements Runnable {
    public final int id;
    public final CardView card;

    public WalletCardEntranceRunnable(WalletActivity activity, int id, CardView card) {
        this.id = id;
        this.card = card;
    }

    @Override
    public final void run() {
        switch (id) {
            case 2:
                // OvershootInterpolator with tension 1.5 lets the scale and offset pass their end
                // values slightly before settling, which gives a small bounce.
                card.animate().alpha(1f).scaleX(1f).scaleY(1f).translationY(0f).setDuration(450L)
                        .setInterpolator(new OvershootInterpolator(1.5f)).start();
                break;
        }
    }
}
