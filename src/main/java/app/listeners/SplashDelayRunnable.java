/*
 * Delayed task for SplashActivity, with the action chosen by actionId: 0 fades and slides the app
 * name into place, and any other value marks the splash delay as over and asks the activity to
 * navigate on.
 */
package app.listeners;

import android.view.View;

import com.dorrerio.ui.SplashActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SplashDelayRunnable implements Runnable {
    public final int actionId;
    public final SplashActivity activity;

    @Override // java.lang.Runnable
    public final void run() {
        SplashActivity activity = this.activity;
        switch (this.actionId) {
            case 0:
                View tvAppName = activity.tvAppName;
                if (tvAppName == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvAppName");
                    throw null;
                }
                // The animation ends at alpha 1 and translationY 0, so the view must start faded
                // or offset for any motion to show.
                tvAppName.animate().alpha(1.0F).translationY(0.0F).setDuration(400L).start();
                return;
            default:
                // The flag is set before navigateToNextScreen so that call sees the delay as
                // finished.
                activity.delayFinished = true;
                activity.navigateToNextScreen();
                return;
        }
    }

    public SplashDelayRunnable(SplashActivity splashActivity, int i) {
        this.actionId = i;
        this.activity = splashActivity;
    }
}
