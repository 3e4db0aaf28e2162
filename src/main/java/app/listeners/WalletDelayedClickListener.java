/*
 * Click handler for the wallet screen that animates the pressed view, then after 150 ms runs a
 * WalletActionRunnable on the main thread.
 */
package app.listeners;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dorrerio.ui.WalletActivity;

/**
 * Action 0 runs WalletActionRunnable with mode 1; any other value uses mode 2.
 */
public final class WalletDelayedClickListener implements View.OnClickListener {
    public final int action;
    public final WalletActivity activity;

    public WalletDelayedClickListener(WalletActivity activity, int action) {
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
                // The two branches differ only in the mode passed to WalletActionRunnable. A new
                // main-looper Handler is created on each click.
                new Handler(Looper.getMainLooper()).postDelayed(new WalletActionRunnable(activity, 1), 150L);
                return;
            default:
                activity.animatePress(view);
                new Handler(Looper.getMainLooper()).postDelayed(new WalletActionRunnable(activity, 2), 150L);
                return;
        }
    }
}
