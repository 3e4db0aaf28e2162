/*
 * Runs one deferred step for the Add Funds screen: with id 6 it casts target to AddFundsActivity
 * and calls clearNotifications, and with any other id it does nothing.
 */
package common;

import com.dorrerio.ui.AddFundsActivity;

/** Id 6: the next turn of the Add Funds live-deposit rotation. */
public final class NotificationClearRunnable implements Runnable {
    public final int id;
    public final Object target;

    public NotificationClearRunnable(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (id) {
            case 6:
                ((AddFundsActivity) target).clearNotifications();
                break;
        }
    }
}
