/*
 * Holds the SPDPTPActivity whose selectedPanas, panaAdapter and updateSummary it uses. A
 * non-PanaWithType argument fails the cast, and a null one fails checkNotNullParameter with an
 * exception before anything is removed.
 */
package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.SPDPTPActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Callback invoked with the PanaWithType to deselect. It removes the item, then redraws the pana list
 * and the summary.
 */
public final class PanaRemoveAction extends Lambda implements Function1 {
    public final SPDPTPActivity activity;

    public PanaRemoveAction(SPDPTPActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object o) {
        PanaWithType pana = (PanaWithType) o;
        Intrinsics.checkNotNullParameter(pana, "pana");
        // Removing a pana that is not selected changes nothing, but the adapter refresh and the
        // summary update still run.
        this.activity.selectedPanas.remove(pana);
        RecyclerView.Adapter adapter = this.activity.panaAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("panaAdapter");
            throw null;
        }
        adapter.notifyDataSetChanged();
        this.activity.updateSummary();
        return Unit.INSTANCE;
    }
}
