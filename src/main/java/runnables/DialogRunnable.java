package runnables;

import android.view.View;

import app.listeners.ViewScaleResetRunnable;

/** Id 4: after the bottom-bar press shrink, the item grows back to full size. */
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
            case 4:
                new ViewScaleResetRunnable((View) target).run();
                break;
        }
    }
}
