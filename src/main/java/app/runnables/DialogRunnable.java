package app.runnables;

import android.app.Dialog;

/** Id 7: closes the dialog once its press animation ends (dismissing twice is harmless). */
public final class DialogRunnable implements Runnable {
    public final int id;
    public final Object target;

    public DialogRunnable(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (id) {
            case 7:
                ((Dialog) target).dismiss();
                break;
        }
    }
}
