/*
 * A Runnable that restarts the Animation passed to its constructor on the ImageView passed with it
 * when its id is 1. Any other id makes run do nothing, so the caller decides when the replay
 * happens by posting it.
 */
package animation;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.dorrerio.ui.HomeActivity;

/** Id 1: plays the attention animation on the icon again after its pause. */
public final class HomeAnimationRunnable implements Runnable {
    public final ImageView imageView;
    public final Animation animation;
    public final int id;

    public HomeAnimationRunnable(HomeActivity activity, ImageView imageView, Animation animation, int id) {
        this.imageView = imageView;
        this.animation = animation;
        this.id = id;
    }

    @Override
    public final void run() {
        switch (id) {
            case 1:
                // startAnimation runs the animation from its start on each call.
                imageView.startAnimation(animation);
                break;
        }
    }
}
