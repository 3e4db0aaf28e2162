package actions;

import android.widget.TextView;

import com.dorrerio.ui.SplashActivity;

/** Id 6: the third splash step, the tagline slides and fades in after the app name. */
public final class TaglineRevealRunnable implements Runnable {
    public final int id;
    public final Object target;

    public TaglineRevealRunnable(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (id) {
            case 6:
                TextView tagline = ((SplashActivity) target).taglineView;
                tagline.animate().alpha(1.0f).translationY(0.0f).setDuration(400L).start();
                break;
        }
    }
}
