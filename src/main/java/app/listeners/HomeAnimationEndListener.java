/*
 * Animation listener for the home screen that reacts only to the end event: it waits 2000 ms and
 * then runs a HomeAnimationRunnable built from the same activity, image view and animation. Start
 * and repeat events do nothing.
 */
package app.listeners;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.dorrerio.ui.HomeActivity;

import animation.HomeAnimationRunnable;

public final class HomeAnimationEndListener implements Animation.AnimationListener {
    public final HomeActivity activity;
    public final Animation animation;
    public final ImageView imageView;

    public HomeAnimationEndListener(Animation animation, ImageView imageView, HomeActivity homeActivity) {
        this.imageView = imageView;
        this.activity = homeActivity;
        this.animation = animation;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Posting through the ImageView queues the runnable on that view's message queue.
        this.imageView.postDelayed(new HomeAnimationRunnable(this.activity, this.imageView, this.animation, 1), 2000L);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
