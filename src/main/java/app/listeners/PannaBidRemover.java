/*
 * Function1 callback that removes a bid from the panna screen by its id. It scans the bid list for
 * the first row whose bidId equals the given string, removes that row and notifies the adapter of
 * that one position. It then recomputes the totals and shows a confirmation message. An id with no
 * match leaves everything untouched and shows nothing.
 */
package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.PannaActivity;
import models.BidRow;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Removes the bid with the given id from the list and refreshes the totals
public final class PannaBidRemover extends Lambda implements Function1 {
    public final PannaActivity activity;
    @Override
    public final Object invoke(Object obj) {
        String bidId = (String) obj;
        Intrinsics.checkNotNullParameter(bidId, "bidId");
        PannaActivity activity = this.activity;
        ArrayList bids = activity.bids;
        Iterator it = bids.iterator();
        int index = 0;
        // Manual index search: index counts the rows already passed and becomes -1 only when the
        // iterator runs out. For example, a match in the third row leaves index at 2.
        while (true) {
            if (!it.hasNext()) {
                index = -1;
                break;
            }
            // areEqual compares with null handled, so a row with a null bidId never matches the
            // non-null argument.
            if (Intrinsics.areEqual(((BidRow) it.next()).bidId, bidId)) {
                break;
            }
            index++;
        }
        if (index != -1) {
            bids.remove(index);
            RecyclerView.Adapter bidsAdapter = activity.bidsAdapter;
            if (bidsAdapter != null) {
                bidsAdapter.notifyItemRemoved(index);
                // Totals are updated after the adapter is notified, and the message comes last.
                activity.updateTotals();
                activity.showMessage("Bid removed");
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("bidsAdapter");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }
    public PannaBidRemover(PannaActivity activity) {
        super(1);
        this.activity = activity;
    }
}
