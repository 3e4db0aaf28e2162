/*
 * No-argument Kotlin function object that stops HomeActivity's pull-to-refresh spinner by calling
 * setRefreshing(false) on its swipeRefresh layout, then returns Unit.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrerio.ui.HomeActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HomeRefreshAction extends Lambda implements Function0 {
    public final HomeActivity activity;

    public HomeRefreshAction(HomeActivity homeActivity) {
        super(0);
        this.activity = homeActivity;
    }

    @Override
    public final Object invoke() {
        SwipeRefreshLayout swipeRefreshLayout = this.activity.swipeRefresh;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            return Unit.INSTANCE;
        }
        // Reached only when swipeRefresh was never assigned; invoke then throws
        // UninitializedPropertyAccessException instead of returning.
        Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
        throw null;
    }
}
