/*
 * Two-argument callback taking the update-available and force-update flags. When neither is true
 * it marks the splash timer finished and calls navigateToNextScreen; otherwise it returns without
 * navigating.
 */
package app.listeners;

import com.dorrerio.ui.SplashActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SplashStateAction extends Lambda implements Function2 {
    public final SplashActivity activity;

    public SplashStateAction(SplashActivity splashActivity) {
        super(2);
        this.activity = splashActivity;
    }

    @Override
    public final Object invoke(Object updateAvailable, Object forceUpdate) {
        // Both arguments are unboxed, so a null or non-Boolean value throws.
        boolean available = ((Boolean) updateAvailable).booleanValue();
        if (((Boolean) forceUpdate).booleanValue() || available) {
            return Unit.INSTANCE;
        }
        this.activity.timerFinished = true;
        this.activity.navigateToNextScreen();
        return Unit.INSTANCE;
    }
}
