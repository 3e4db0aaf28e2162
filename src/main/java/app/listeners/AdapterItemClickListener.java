package app.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.FullSangamActivity;
import com.dorrerio.ui.HalfSangamActivity;

import kotlin.jvm.internal.Intrinsics;

// Passes the clicked item's position on to the owning adapter
public final class AdapterItemClickListener implements View.OnClickListener {
    /**
     * Kind 0 forwards to a Full Sangam item adapter and any other kind to a Half Sangam one. The
     * adapter must be of the matching type, or the cast fails.
     */
    public final int kind;
    public final RecyclerView.Adapter adapter;
    /**
     * The position is fixed when the listener is built, not read at click time.
     */
    public final int position;
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                FullSangamActivity.ItemAdapter this$0 = (FullSangamActivity.ItemAdapter) adapter;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.adapter.invoke(position);
                return;
            default:
                HalfSangamActivity.ItemAdapter this$02 = (HalfSangamActivity.ItemAdapter) adapter;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                this$02.adapter.invoke(position);
                return;
        }
    }
    public AdapterItemClickListener(RecyclerView.Adapter adapter, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
    }
}
