/*
 * Removes one bid from MotorActivity's list, given its id, and keeps the list view and summary in
 * step; it is a one-argument Kotlin function object taking the id string.
 */
package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.MotorActivity;

import java.util.Iterator;
import java.util.Objects;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MotorBidRemover extends Lambda implements Function1 {
    public final MotorActivity activity;

    public MotorBidRemover(MotorActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        String bidId = (String) obj;
        // Linear search for the first bid with an equal id, with -1 meaning not found;
        // Objects.equals lets a null id match a null.
        Iterator it = activity.bids.iterator();
        int idx = 0;
        while (true) {
            if (!it.hasNext()) {
                idx = -1;
                break;
            } else if (Objects.equals(((MotorBid) it.next()).id, bidId)) {
                break;
            } else {
                idx++;
            }
        }
        if (idx != -1) {
            activity.bids.remove(idx);
            RecyclerView.Adapter adapter = activity.bidsAdapter;
            // The adapter is told the same index that was removed, so its row positions stay
            // aligned with the list.
            adapter.notifyItemRemoved(idx);
            activity.updateSummary();
            activity.showMessage("Bid removed");
        }
        return Unit.INSTANCE;
    }
}
