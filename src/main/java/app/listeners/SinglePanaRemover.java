/*
 * Acts as the removal callback for one pana on SinglePanaBulkActivity. It drops the pana from the
 * selected list and deselects every digit that no longer has a selected pana. It then refreshes
 * the digit views, the total, the list adapter and the submit button.
 */
package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.SinglePanaBulkActivity;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SinglePanaRemover extends Lambda implements Function1 {
    public final SinglePanaBulkActivity activity;

    @Override
    public final Object invoke(Object obj) {
        String pana = (String) obj;
        SinglePanaBulkActivity bulkActivity = this.activity;
        ArrayList<String> selectedPanas = bulkActivity.selectedPanas;
        // ArrayList.remove removes only the first equal entry; an absent pana leaves the list
        // unchanged, but the refresh below still runs.
        selectedPanas.remove(pana);
        // Digits are gathered here and removed after the loop, because removing from the set while
        // iterating over it could throw ConcurrentModificationException.
        ArrayList<Integer> unusedDigits = new ArrayList<>();
        Set<Integer> digits = bulkActivity.selectedDigits;
        for (Number number : digits) {
            int digit = number.intValue();
            List digitPanas = SinglePanaBulkActivity.panasByDigit.get(digit);
            // A digit with no pana list counts as having none selected, so it is deselected.
            if (digitPanas == null) {
                digitPanas = EmptyList.INSTANCE;
            }
            // A digit stays selected only while one of its panas is still selected
            boolean anySelected = false;
            for (Object digitPana : digitPanas) {
                if (selectedPanas.contains((String) digitPana)) {
                    anySelected = true;
                    break;
                }
            }
            if (!anySelected) {
                unusedDigits.add(Integer.valueOf(digit));
            }
        }
        // Example: with digits {1, 2}, removing digit 2's last selected pana leaves {1}.
        digits.removeAll(unusedDigits);
        bulkActivity.updateDigitViews();
        bulkActivity.updateTotal();
        RecyclerView.Adapter<?> adapter = bulkActivity.panaAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            bulkActivity.updateSubmitButton();
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("panaAdapter");
        throw null;
    }

    public SinglePanaRemover(SinglePanaBulkActivity activity) {
        super(1);
        this.activity = activity;
    }
}
