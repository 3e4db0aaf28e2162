/*
 * Moves state forward on the winnings screen: clickId 0 increments the page counter and reloads,
 * and any other id moves the calendar forward one day and refreshes the date label.
 */
package app.listeners;

import android.view.View;

import com.dorrerio.ui.WinningActivity;

import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;

public final class WinningCounterClickListener implements View.OnClickListener {

    public final int clickId;

    public final WinningActivity activity;
    public WinningCounterClickListener(WinningActivity activity, int clickId) {
        this.clickId = clickId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        switch (clickId){
            case 0:

                Intrinsics.checkNotNullParameter(activity, "this$0");
                // page is incremented before loadPage, so the load uses the new page number.
                activity.page++;
                activity.loadPage();
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Calendar calendar = activity.calendar;
                // Field 5 is Calendar.DATE, so adding 1 rolls over into the next month or year
                // when needed.
                calendar.add(5, 1);
                activity.updateDateLabel();
                return;
        }
    }
}
