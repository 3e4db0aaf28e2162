/*
 * Runs one of two splash-screen logo animations by action: 0 spins the logo image once, and any
 * other value starts an endless gentle pulse of the logo container. Each branch reads a lateinit
 * view from SplashActivity and throws UninitializedPropertyAccessException if that view is not yet
 * set.
 */
package app.listeners;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrerio.ui.SplashActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SplashAnimationRunnable implements Runnable {
    public final int action;
    public final SplashActivity activity;

    @Override
    public final void run() {
        int action = this.action;
        SplashActivity splashActivity = this.activity;
        switch (action) {
            case 0:
                ImageView imageView = splashActivity.ivSplashLogo;
                if (imageView != null) {
                    // One full turn from 0 to 360 degrees over one second, easing in and out, so
                    // the logo ends at its starting angle.
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView, View.ROTATION, new float[]{0.0f, 360.0f});
                    rotation.setDuration(1000L);
                    rotation.setInterpolator(new AccelerateDecelerateInterpolator());
                    rotation.start();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("ivSplashLogo");
                throw null;
            default:
                FrameLayout frameLayout = splashActivity.logoContainer;
                if (frameLayout != null) {
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(frameLayout, View.SCALE_X, new float[]{1.0f, 1.05f, 1.0f});
                    scaleX.setDuration(1000L);
                    // A repeat count of -1 is ValueAnimator.INFINITE, so each axis keeps cycling
                    // from 1.0 to 1.05 and back every second until cancelled.
                    scaleX.setRepeatCount(-1);
                    // logoContainer is read again for the Y animator, so it is checked for null a
                    // second time.
                    FrameLayout frameLayout2 = splashActivity.logoContainer;
                    if (frameLayout2 != null) {
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(frameLayout2, View.SCALE_Y, new float[]{1.0f, 1.05f, 1.0f});
                        scaleY.setDuration(1000L);
                        scaleY.setRepeatCount(-1);
                        AnimatorSet animatorSet = new AnimatorSet();
                        // Both animators start together with equal durations, so the X and Y
                        // scales stay equal and the pulse stays uniform.
                        animatorSet.playTogether(scaleX, scaleY);
                        animatorSet.start();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("logoContainer");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("logoContainer");
                throw null;
        }
    }

    public SplashAnimationRunnable(SplashActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
