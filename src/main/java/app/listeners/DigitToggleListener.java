/*
 * Toggles one digit in the single-digit bulk screen's selectedDigits set on each click and
 * enforces a per-session cap on distinct digits. Removing a digit that is already selected always
 * succeeds. Adding a digit that is not in the session's used-digit set is refused with a message
 * when the used digits plus the new distinct digits would exceed maxDigits. After any accepted
 * change, the grid, the summary and the submit button are refreshed, in that order.
 */
package app.listeners;

import android.view.View;

import com.dorrerio.ui.SingleDigitBulkActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class DigitToggleListener implements View.OnClickListener {

    public final SingleDigitBulkActivity activity;
    public final int digit;

    public DigitToggleListener(SingleDigitBulkActivity activity, int digit) {
        this.activity = activity;
        this.digit = digit;
    }

    @Override
    public final void onClick(View it) {
        int DefaultSingleDigitBulkActivity = SingleDigitBulkActivity.defaultValue;

        Intrinsics.checkNotNullParameter(activity, "this$0");
        LinkedHashSet selectedDigits = activity.selectedDigits;

        if (selectedDigits.contains(digit)) {
            selectedDigits.remove(digit);
        } else {
            Set usedDigits = activity.getUsedDigits(activity.sessionType);
            // usedDigits holds digits as strings, so the int is converted before the lookup. A
            // digit already used in the session is added without any limit check.
            boolean alreadyUsed = usedDigits.contains(String.valueOf(digit));

            // A new digit must not push the session past its limit of distinct digits
            if (!alreadyUsed) {
                Iterable existingDigits = (Iterable) selectedDigits;
                ArrayList existingStrings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(existingDigits, 10));

                for (Object obj : existingDigits) {
                    int value = ((Number) obj).intValue();
                    existingStrings.add(String.valueOf(value));
                }

                ArrayList newDigits = new ArrayList<>();
                for (Object digitObj : existingStrings) {
                    if (!usedDigits.contains((String) digitObj)) {
                        newDigits.add((String) digitObj);
                    }
                }

                // Counts the selected digits not yet used, plus one for the digit being added.
                // Example: used {1,2}, selected {2,5}, adding 7 gives new digits {5}, so this is
                // 2. The total is then 2+2=4, which is refused when maxDigits is 3.
                int sessionDigits = CollectionsKt.toSet((Iterable) newDigits).size() + 1;
                int totalDigits = usedDigits.size() + sessionDigits;
                int totalAllowed = activity.maxDigits;

                if (totalDigits > totalAllowed) {
                    String msg = "Max " + totalAllowed + " different digits per session! "
                        + usedDigits.size() + " already used in " + activity.sessionType + ".";
                    activity.showMessage(msg);
                    // Returning here skips the three refresh calls, so the screen keeps its
                    // previous state.
                    return;
                }
            }

            selectedDigits.add(digit);
        }

        activity.refreshDigitGrid();
        activity.refreshSummary();
        activity.refreshSubmitButton();
    }
}
