package app.listeners;

import android.widget.TextView;

import com.dorrerio.ui.WinningActivity;

/**
 * Called with the tapped tab and its filter. It stores the filter, highlights the tab and reloads
 * winnings.
 */
public final class WinningFilterTabListener extends v6.j_2 implements u6.p_2 {

  public final WinningActivity activity;

  @Override
  public final Object d(Object obj1, Object obj2) {
    TextView t_tab = (TextView) obj1;
    String t_filter = (String) obj2;
    v6.i_2.f(t_tab, "tab");
    v6.i_2.f(t_filter, "filter");
    WinningActivity winningActivity = activity;
    winningActivity.selectedFilter = t_filter;
    // This listener always sets selectedTab to 1, whichever filter was chosen.
    winningActivity.selectedTab = 1;
    winningActivity.selectTab(t_tab);
    winningActivity.loadWinnings();
    return l6.g_2.a;
  }

  public WinningFilterTabListener(WinningActivity activity) {
    super(2);
    this.activity = activity;
  }
}
