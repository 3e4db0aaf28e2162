/*
 * Click handler for the wallet screen that plays the activity's press animation on the tapped
 * view, then runs a follow-up action on the main thread, chosen by the action code.
 */
package app.listeners;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dorrerio.ui.WalletActivity;

import common.DelayedAction;

/**
 * Action 0 posts a WalletActionRunnable; every other value posts DelayedAction 7 instead.
 */
public final class WalletClickListener implements View.OnClickListener {
    public final int action;
    public final WalletActivity activity;

    public WalletClickListener(WalletActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        WalletActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.animatePress(view);
                // The Handler is bound to the main looper and the post is delayed 150 ms, so the
                // follow-up starts after the press animation has begun and runs on the UI thread.
                new Handler(Looper.getMainLooper()).postDelayed(new WalletActionRunnable(activity, 0), 150L);
                return;
            default:
                activity.animatePress(view);
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(7, activity), 150L);
                return;
        }
    }
}
