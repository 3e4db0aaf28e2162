/*
 * No-argument callback that marks SplashActivity's timer as finished and calls
 * navigateToNextScreen with no condition, unlike SplashStateAction, which skips navigation when
 * either update flag is true.
 */
package app.listeners;

import com.dorrerio.ui.SplashActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SplashTimeoutAction extends Lambda implements Function0 {
    public final SplashActivity activity;

    public SplashTimeoutAction(SplashActivity splashActivity) {
        super(0);
        this.activity = splashActivity;
    }

    @Override
    public final Object invoke() {
        this.activity.timerFinished = true;
        this.activity.navigateToNextScreen();
        return Unit.INSTANCE;
    }
}
