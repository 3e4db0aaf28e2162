/*
 * Animates a view's X and Y scale back to 1.0 over 120 ms with deceleration, undoing the press
 * shrink applied on bottom-navigation taps.
 */
package app.listeners;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

public final class ViewScaleResetRunnable implements Runnable {
    public final View view;

    @Override
    public final void run() {
        this.view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120L).setInterpolator(new DecelerateInterpolator()).start();
    }

    public ViewScaleResetRunnable(View view) {
        this.view = view;
    }
}
