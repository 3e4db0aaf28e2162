package common;

import com.dorrerio.ui.AddFundsActivity;

/** Id 3: after the live-deposit rows have faded out, replaces them with a new round. */
public final class NotificationRoundRunnable implements Runnable {
    public final int id;
    public final Object target;

    public NotificationRoundRunnable(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (id) {
            case 3:
                AddFundsActivity activity = (AddFundsActivity) target;
                activity.notificationsContainer.removeAllViews();
                activity.showFakeNotifications();
                break;
        }
    }
}
