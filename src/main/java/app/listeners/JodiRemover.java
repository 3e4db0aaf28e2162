/*
 * Kotlin Function1 callback for the Jodi bulk screen that removes one jodi string from the shared
 * list. It tells the adapter which single row went and then recomputes the totals.
 */
package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.JodiBulkActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Removes the given jodi from the list and refreshes the totals
public final class JodiRemover extends Lambda implements Function1 {
    public final JodiBulkActivity activity;
    @Override
    public final Object invoke(Object obj) {
        String jodi = (String) obj;
        Intrinsics.checkNotNullParameter(jodi, "jodi");
        JodiBulkActivity activity = this.activity;
        ArrayList jodis = activity.jodis;
        // indexOf compares with equals and finds the first occurrence, so with duplicates only the
        // earliest entry is removed. An absent jodi changes nothing.
        int indexOf = jodis.indexOf(jodi);
        if (indexOf != -1) {
            jodis.remove(indexOf);
            RecyclerView.Adapter jodiAdapter = activity.jodiAdapter;
            if (jodiAdapter != null) {
                // The adapter needs the position the row had before removal, which is the index
                // kept from the search.
                jodiAdapter.notifyItemRemoved(indexOf);
                activity.updateTotals();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("jodiAdapter");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }
    public JodiRemover(JodiBulkActivity activity) {
        super(1);
        this.activity = activity;
    }
}
