/*
 * Removes one pana from the double-pana bulk screen's selection, then drops every digit that no
 * longer has any selected pana. This keeps selectedDigits consistent with selectedPanas. It runs
 * as a Kotlin Function1 that takes the pana string and returns Unit. After pruning, it refreshes
 * the digit buttons, the selection info, the pana list adapter and the total. It throws if
 * panaAdapter was never assigned.
 */
package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.DoublePanaBulkActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.EmptyList;

public final class PanaRemover extends Lambda implements Function1 {
    public final DoublePanaBulkActivity activity;

    @Override
    public Object invoke(Object list) {
        String panaToRemove = (String) list;
        Intrinsics.checkNotNullParameter(panaToRemove, "pana");
        
        // Removing a pana that is not selected changes nothing, but the pruning and refresh steps
        // still run.
        activity.selectedPanas.remove(panaToRemove);
        
        // Drop digits that no longer have any selected pana
        ArrayList digitsToRemove = new ArrayList();
        // Orphaned digits are collected into a separate list and removed after the loop, so
        // selectedDigits is not changed while it is being iterated.
        for (Number num : activity.selectedDigits) {
            int digit = num.intValue();
            List panasForDigit = (List) DoublePanaBulkActivity.panasByDigit.get(digit);
            if (panasForDigit == null) {
                // A digit with no entry in panasByDigit is checked against the fallback list
                // EmptyList.INSTANCE.
                panasForDigit = EmptyList.INSTANCE;
            }
            // A digit is kept as soon as any of its panas is still selected. Example: if a digit
            // maps to [a, b], a was just removed and b is still selected, the digit stays.
            boolean isOrphaned = true;
            Iterator it = panasForDigit.iterator();
            while (true) {
                if (it.hasNext()) {
                    String pana = (String) it.next();
                    if (activity.selectedPanas.contains(pana)) {
                        isOrphaned = false;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (isOrphaned) {
                digitsToRemove.add(Integer.valueOf(digit));
            }
        }
        // removeAll with an empty list leaves the set unchanged.
        activity.selectedDigits.removeAll(digitsToRemove);
        
        activity.updateDigitButtons();
        activity.updateSelectionInfo();
        RecyclerView.Adapter adapter = activity.panaAdapter;
        if (adapter != null) {
            // The whole list is redrawn, because the removed item's position is not tracked.
            // updateTotal runs only after the adapter exists.
            adapter.notifyDataSetChanged();
            activity.updateTotal();
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("panaAdapter");
        throw null;
    }

    public PanaRemover(DoublePanaBulkActivity doublePanaBulkActivity) {
        super(1);
        this.activity = doublePanaBulkActivity;
    }
}
