/*
 * Selects the All or Lost tab on the winnings screen. clickId 0 passes the tabAll view with the
 * label All to the stored callback, and any other id passes tabLost with Lost. The callback is
 * held as a Function2 that takes the tab view and its label. Each branch throws if the tab view it
 * needs has not been assigned.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.dorrerio.ui.WinningActivity;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class TabClickListener implements View.OnClickListener {

    public final int clickId;

    public final Function2 tabClick;
    public final WinningActivity activity;
    /**
     * WinningFilterTabListener is stored as a Function2, so it must be assignable to that type.
     */
    public TabClickListener(WinningFilterTabListener tabClick, WinningActivity activity, int clickId) {
        this.clickId = clickId;
        // Accepting a WinningFilterTabListener but storing it as Function2 means onClick can only
        // call it through the generic invoke.
        this.tabClick = tabClick;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        switch (clickId){
            case 0:

                // Both branches check tabClick and activity for null before reading the tab view.
                Intrinsics.checkNotNullParameter(tabClick, "$tabClick");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                TextView textView = activity.tabAll;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tabAll");
                    throw null;
                }
                tabClick.invoke(textView, "All");
                return;
            default:

                Intrinsics.checkNotNullParameter(tabClick, "$tabClick");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                TextView textView2 = activity.tabLost;
                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tabLost");
                    throw null;
                }
                tabClick.invoke(textView2, "Lost");
                return;
        }
    }
}
