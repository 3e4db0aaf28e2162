package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.MotorActivity;

import java.util.Iterator;
import java.util.Objects;

public final class BidRemover2 extends v6.j_2 implements u6.l_2 {
    public final MotorActivity activity;

    public BidRemover2(MotorActivity activity) {
        super(1);
        this.activity = activity;
    }

    /**
     * Finds the first bid whose bidId equals the argument. Objects.equals lets a null id match a
     * null bidId.
     */
    @Override
    public final Object e(Object obj) {
        String bidId = (String) obj;
        Iterator it = activity.bids.iterator();
        int idx = 0;
        while (true) {
            if (!it.hasNext()) {
                idx = -1;
                break;
            } else if (Objects.equals(((MotorBid) it.next()).bidId, bidId)) {
                break;
            } else {
                idx++;
            }
        }
        // With an unknown id the list stays the same and no toast is shown.
        if (idx != -1) {
            activity.bids.remove(idx);
            RecyclerView.e adapter = activity.bidsAdapter;
            // This gets the index of the bid just removed from the list.
            adapter.e(idx);
            activity.refreshTotal();
            activity.showToast("Bid removed");
        }
        return l6.g_2.a;
    }
}
