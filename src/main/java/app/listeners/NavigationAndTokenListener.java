/*
 * Handles bottom-navigation selection for two screens and the result of an FCM token request,
 * sharing one target object. Both navigation branches look up the tapped item's view among the
 * children of the navigation bar's first child and give it a brief shrink-and-restore animation.
 * The base page then passes the item id to handleNavigationItem. The home screen instead maps four
 * item ids to activities, starts the chosen one and finishes itself. The token branch saves a
 * successful token into shared preferences under "firebase_token".
 */
package app.listeners;

import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.dorrerio.R;
import com.dorrerio.ui.GameRatesActivity;
import com.dorrerio.ui.HomeActivity;
import com.dorrerio.ui.LoginActivity;
import com.dorrerio.ui.PassbookActivity;
import com.dorrerio.ui.WalletActivity;
import com.dorrerio.ui.WinningActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationBarView;

import app.utils.PrefManager;
import kotlin.jvm.internal.Intrinsics;

/**
 * Serves two callback roles chosen by action. In onComplete, 2 stores the FCM token. In
 * onNavigationItemSelected, 0 drives BasePageActivity navigation; other values drive
 * HomeActivity. The target must match the cast for its action, or a ClassCastException is thrown.
 */
public final class NavigationAndTokenListener implements NavigationBarView.OnItemSelectedListener, OnCompleteListener<String> {
    /**
     * Selects the role: onComplete reacts only to 2, and onNavigationItemSelected treats every
     * value but 0 as the home screen.
     */
    public final int action;
    public final Object target;

    @Override
    public final void onComplete(Task<String> task) {
        Object target = this.target;
        switch (this.action) {
            case 2:
                LoginActivity loginActivity = (LoginActivity) target;
                if (task.isSuccessful()) {
                    // getResult is read only after isSuccessful, because on a failed task it would
                    // throw instead of returning.
                    String token = task.getResult();
                    Log.d("FCM", "FCM token received");
                    PrefManager prefManager = loginActivity.prefManager;
                    if (prefManager != null) {
                        // apply writes the preference asynchronously and reports no errors.
                        prefManager.sharedPreferences.edit().putString("firebase_token", token).apply();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                    throw null;
                }
                // On failure nothing is written, so any previously stored token stays in place.
                Log.e("FCM", "Failed to get FCM token", task.getException());
                return;
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        Object target = this.target;
        // Stays null when the bar's first child is not a ViewGroup; the animation is then skipped,
        // but navigation still happens.
        ViewGroup viewGroup = null;
        switch (this.action) {
            case 0:
                BasePageActivity basePageActivity = (BasePageActivity) target;
                // While updatingNavSelection is set, taps are ignored but still reported as handled.
                if (!basePageActivity.getUpdatingNavSelection()) {
                    int itemId = menuItem.getItemId();
                    // The loop matches each child's view id against the menu item id; with no
                    // match, no child is animated.
                    View childAt = basePageActivity.getBottomNavigation().getChildAt(0);
                    if (childAt instanceof ViewGroup) {
                        viewGroup = (ViewGroup) childAt;
                    }
                    if (viewGroup != null) {
                        int childCount = viewGroup.getChildCount();
                        int index = 0;
                        while (true) {
                            if (index >= childCount) {
                                break;
                            }
                            View child = viewGroup.getChildAt(index);
                            if (child.getId() == itemId) {
                                // Shrinks the matched view to 92% over 80 ms, after which
                                // ViewScaleResetRunnable scales it back to full size.
                                child.animate().scaleX(0.92f).scaleY(0.92f).setDuration(80L).setInterpolator(new DecelerateInterpolator()).withEndAction(new ViewScaleResetRunnable(child)).start();
                                break;
                            }
                            index++;
                        }
                    }
                    // Called whether or not a matching child was found and animated.
                    basePageActivity.handleNavigationItem(menuItem.getItemId());
                }
                return true;
            default:
                HomeActivity homeActivity = (HomeActivity) target;
                int selectedId = menuItem.getItemId();
                // bottomNavigation is a lateinit property; if it was never set, the method throws
                // below before any navigation.
                ViewGroup bottomNavigation = homeActivity.bottomNavigation;
                if (bottomNavigation != null) {
                    View navChild = bottomNavigation.getChildAt(0);
                    if (navChild instanceof ViewGroup) {
                        viewGroup = (ViewGroup) navChild;
                    }
                    if (viewGroup != null) {
                        int childCount = viewGroup.getChildCount();
                        int index = 0;
                        while (true) {
                            if (index >= childCount) {
                                break;
                            }
                            View child = viewGroup.getChildAt(index);
                            if (child.getId() == selectedId) {
                                // end action runs.over 120 ms after this
                                // 80 ms shrink.
                                child.animate().scaleX(0.92f).scaleY(0.92f).setDuration(80L).setInterpolator(new DecelerateInterpolator()).withEndAction(new ViewScaleResetRunnable(child)).start();
                                break;
                            }
                            index++;
                        }
                    }
                    Class<?> destination;
                    // Any id outside these four returns true without starting an activity or
                    // finishing this one.
                    switch (menuItem.getItemId()) {
                        case R.id.bottom_game_rate:
                            destination = GameRatesActivity.class;
                            break;
                        case R.id.bottom_passbook:
                            destination = PassbookActivity.class;
                            break;
                        case R.id.bottom_wallet:
                            destination = WalletActivity.class;
                            break;
                        case R.id.bottom_winning:
                            destination = WinningActivity.class;
                            break;
                        default:
                            return true;
                    }
                    if (!Intrinsics.areEqual(HomeActivity.class, destination)) {
                        homeActivity.startActivity(new Intent(homeActivity, destination));
                        // Finishing after the start removes this home instance from the back
                        // stack, so going back from the destination does not return to it.
                        homeActivity.finish();
                    }
                    return true;
                }
                Intrinsics.throwUninitializedPropertyAccessException("bottomNavigation");
                throw null;
        }
    }

    /**
     * Parameter order is action, then target.
     */
    public NavigationAndTokenListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }
}
