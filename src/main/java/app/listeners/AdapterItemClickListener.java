/*
 * Forwards a click on a list row to the onDelete callback of one of two adapters, chosen by kind,
 * and passes the row position fixed when the listener was built.
 */
package app.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.FullSangamActivity;
import com.dorrerio.ui.HalfSangamActivity;

import kotlin.jvm.internal.Intrinsics;

// Passes the clicked item's position on to the owning adapter
public final class AdapterItemClickListener implements View.OnClickListener {
    /**
     * 0 casts adapter to the full-sangam adapter and any other value casts it to the half-sangam
     * one, so an adapter of the other type throws ClassCastException on click.
     */
    public final int kind;
    public final RecyclerView.Adapter adapter;
    /**
     * Captured once at construction, so the callback receives this stored index even if rows have
     * shifted since.
     */
    public final int position;
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                FullSangamActivity.ItemAdapter fullSangamAdapter = (FullSangamActivity.ItemAdapter) adapter;
                Intrinsics.checkNotNullParameter(fullSangamAdapter, "this$0");
                fullSangamAdapter.onDelete.invoke(position);
                return;
            default:
                HalfSangamActivity.ItemAdapter halfSangamAdapter = (HalfSangamActivity.ItemAdapter) adapter;
                Intrinsics.checkNotNullParameter(halfSangamAdapter, "this$0");
                halfSangamAdapter.onDelete.invoke(position);
                return;
        }
    }
    public AdapterItemClickListener(RecyclerView.Adapter adapter, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
    }
}
