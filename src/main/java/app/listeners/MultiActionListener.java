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
import com.google.android.material.navigation.NavigationView;

import java.util.concurrent.ScheduledFuture;

/**
 * Shared listener whose behaviour depends on {@code mode} and the type of {@code target}:
 * menu item selection (mode 0 for the bottom navigation of AddFundsActivity, other modes for the drawer),
 * swipe-to-refresh of HomeActivity, and several background callbacks.
 */
public final class MultiActionListener implements
    z4.j_2.b_2,
    NavigationView.b_2,
    SwipeRefreshLayout.f_2,
    d3.b_2.a_2,
    c4.h_2,
    c4.d_2 {

  /**
   * mode picks the branch in a() and c(). target is cast to a different type in each callback, so
   * a wrong pairing fails with ClassCastException.
   */
  public final int mode;
  public final Object target;

  @Override
  public final void d(c4.i_2 task) {
    // cancel(false) does not interrupt a run already in progress; it only stops runs that have not
    // started.
    ScheduledFuture<?> alarmTask = (ScheduledFuture<?>) target;
    alarmTask.cancel(false);
  }

  @Override
  public final boolean a(MenuItem item) {
    switch (mode) {
      case 0: {
        AddFundsActivity addFundsActivity = (AddFundsActivity) target;
        v6.i_2.f(addFundsActivity, "this$0");
        v6.i_2.f(item, "item");
        int id = item.getItemId();
        // Each navigation item except wallet starts its screen and then finishes this one. Wallet
        // returns true without leaving.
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
        // Ids not matched above return false.
        return false;
      }
      default: {
        BasePageActivity basePageActivity = (BasePageActivity) target;
        v6.i_2.f(basePageActivity, "this$0");
        v6.i_2.f(item, "menuItem");
        if (item.getItemId() == R.id.nav_logout) {
          basePageActivity.logout();
        } else {
          basePageActivity.handleNavigationItem(item.getItemId());
        }
        // The drawer closes after every item, logout included, and the item always counts as
        // handled.
        basePageActivity.getDrawerLayout().d(false);
        return true;
      }
    }
  }

  @Override
  public final void b() {
    HomeActivity homeActivity = (HomeActivity) target;
    v6.i_2.f(homeActivity, "this$0");
    // Pull-to-refresh reloads wallet, results and starline results together, each called with 0.
    homeActivity.loadWallet(new HomeRefreshAction(homeActivity), 0);
    homeActivity.loadResults(0);
    homeActivity.loadStarlineResults(0);
  }

  @Override
  public final c4.w_2 g(Object obj) {
    String topic = (String) target;
    g6.e0_2 subscriber = (g6.e0_2) obj;
    g6.b0_2 operation = new g6.b0_2("S", topic);
    g6.c0_2 store = subscriber.h;
    // The store is locked only while the operation is recorded. The hand-off below runs outside
    // the lock.
    synchronized (store) {
      store.b.a(operation.c);
    }
    c4.j_2 completionSource = new c4.j_2<>();
    subscriber.a(operation, completionSource);
    c4.w_2 task = completionSource.a;
    subscriber.h();
    return task;
  }

  @Override
  public final Object c() {
    // Modes 4 and 6 return their target's result. Mode 5 and the default branch return null.
    switch (mode) {
      case 6:
        return ((c3.c_2) target).a();
      case 4:
        return ((c3.d_2) target).e();
      case 5:
        ((b3.n_2) target).i.g();
        return null;
      default:
        for (v2.s_2 payment : ((b3.p_2) target).b.v()) {
          ((b3.p_2) target).c.a(payment, 1);
        }
        return null;
    }
  }

  public MultiActionListener(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }
}
