/*
 * Removes one bid, found by its id, from a JodiActivity's bid list when called as a one-argument
 * Kotlin function, then updates the list view, the totals and the user feedback to match.
 */
package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.JodiActivity;

import java.util.Iterator;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BidRemover extends Lambda implements Function1 {
    public final JodiActivity activity;

    public BidRemover(JodiActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object o) {
        String bidId = (String) o;
        // This is a linear search: index ends at the first bid whose bidId equals the argument, or
        // at -1 if none matches, e.g. ids [a, b, c] searched for b gives 1.
        int index = 0;
        Iterator it = this.activity.bids.iterator();
        while (true) {
            if (!it.hasNext()) {
                index = -1;
                break;
            } else if (Intrinsics.areEqual(((JodiBid) it.next()).bidId, bidId)) {
                break;
            } else {
                index++;
            }
        }
        // An unknown id changes nothing. The same index serves the removal and the adapter notice,
        // so the removed row lines up with the list.
        if (index != -1) {
            this.activity.bids.remove(index);
            RecyclerView.Adapter adapter = this.activity.bidsAdapter;
            adapter.notifyItemRemoved(index);
            this.activity.updateTotals();
            this.activity.showToast("Bid removed");
        }
        return Unit.INSTANCE;
    }
}
