/*
 * Two-argument function that takes a tab view and a filter string. It stores the filter on
 * WinningActivity, marks tab 1 as selected, highlights the given tab and reloads winnings, then
 * returns Unit.
 */
package app.listeners;

import android.widget.TextView;

import com.dorrerio.ui.WinningActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class WinningFilterTabListener extends Lambda implements Function2 {

  public final WinningActivity activity;

  @Override
  public final Object invoke(Object obj1, Object obj2) {
    TextView tab = (TextView) obj1;
    String filter = (String) obj2;
    Intrinsics.checkNotNullParameter(tab, "tab");
    Intrinsics.checkNotNullParameter(filter, "filter");
    WinningActivity winningActivity = activity;
    winningActivity.selectedFilter = filter;
    // selectedTab is always set to 1, whichever tab view is passed; only the filter string differs
    // between calls.
    winningActivity.selectedTab = 1;
    winningActivity.selectTab(tab);
    // The reload runs after the filter is stored, so loadWinnings sees the new value.
    winningActivity.loadWinnings();
    return Unit.INSTANCE;
  }

  public WinningFilterTabListener(WinningActivity activity) {
    super(2);
    this.activity = activity;
  }
}
