/*
 * Routes three kinds of UI callback through one object: bottom-navigation selection on the
 * add-funds screen, drawer selection on BasePageActivity screens, and swipe-to-refresh on the home
 * screen. The constructor stores an int mode and an untyped target. Each callback casts target to
 * the class it needs, so the caller must pair mode and target to match. onNavigationItemSelected
 * picks its branch from mode, while onRefresh ignores mode and always casts to HomeActivity.
 */
package app.listeners;

import android.content.Intent;
import android.view.MenuItem;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrerio.R;
import com.dorrerio.ui.AddFundsActivity;
import com.dorrerio.ui.GameRatesActivity;
import com.dorrerio.ui.HomeActivity;
import com.dorrerio.ui.PassbookActivity;
import com.dorrerio.ui.WinningActivity;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shared listener whose behaviour depends on {@code mode} and the type of {@code target}:
 * menu item selection (mode 0 for the bottom navigation of AddFundsActivity, other modes for the drawer),
 * and swipe-to-refresh of HomeActivity.
 */
public final class MultiActionListener implements
    NavigationBarView.OnItemSelectedListener,
    NavigationView.OnNavigationItemSelectedListener,
    SwipeRefreshLayout.OnRefreshListener {

  /**
   * mode picks the branch in onNavigationItemSelected(). target is cast to a different type in each callback, so
   * a wrong pairing fails with ClassCastException.
   */
  public final int mode;
  public final Object target;

  @Override
  public final boolean onNavigationItemSelected(MenuItem item) {
    switch (mode) {
      case 0: {
        AddFundsActivity addFundsActivity = (AddFundsActivity) target;
        // These checks throw before any navigation if the target or the menu item is null.
        Intrinsics.checkNotNullParameter(addFundsActivity, "this$0");
        Intrinsics.checkNotNullParameter(item, "item");
        int id = item.getItemId();
        // Each destination starts the new screen and then finishes this one, so the add-funds
        // screen does not stay on the back stack.
        if (id == R.id.bottom_home) {
          addFundsActivity.startActivity(new Intent(addFundsActivity, HomeActivity.class));
          addFundsActivity.finish();
          return true;
        } else if (id == R.id.bottom_game_rate) {
          addFundsActivity.startActivity(new Intent(addFundsActivity, GameRatesActivity.class));
          addFundsActivity.finish();
          return true;
        } else if (id == R.id.bottom_winning) {
          addFundsActivity.startActivity(new Intent(addFundsActivity, WinningActivity.class));
          addFundsActivity.finish();
          return true;
        } else if (id == R.id.bottom_wallet) {
          return true;
        } else if (id == R.id.bottom_passbook) {
          addFundsActivity.startActivity(new Intent(addFundsActivity, PassbookActivity.class));
          addFundsActivity.finish();
          return true;
        }
        // Any other id returns false, which tells the navigation bar the selection was not
        // handled, so the item is not shown as selected.
        return false;
      }
      default: {
        BasePageActivity basePageActivity = (BasePageActivity) target;
        Intrinsics.checkNotNullParameter(basePageActivity, "this$0");
        Intrinsics.checkNotNullParameter(item, "menuItem");
        // Logout is handled apart from every other drawer id; all others go to
        // handleNavigationItem with the raw item id.
        if (item.getItemId() == R.id.nav_logout) {
          basePageActivity.logout();
        } else {
          basePageActivity.handleNavigationItem(item.getItemId());
        }
        // The drawer closes after either branch, and this branch always returns true.
        basePageActivity.getDrawerLayout().closeDrawers();
        return true;
      }
    }
  }

  @Override
  public final void onRefresh() {
    HomeActivity homeActivity = (HomeActivity) target;
    Intrinsics.checkNotNullParameter(homeActivity, "this$0");
    // Starts three reloads in this order: the wallet, with a HomeRefreshAction bound to the same
    // activity, then results, then starline results.
    homeActivity.loadWallet(new HomeRefreshAction(homeActivity), 0);
    homeActivity.loadResults(0);
    homeActivity.loadStarlineResults(0);
  }

  public MultiActionListener(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }
}
