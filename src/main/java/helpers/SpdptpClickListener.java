/*
 * Reads the digit field, checks it and the three pana checkboxes, and appends the matching rows to
 * activity.selectedPanas before refreshing panaAdapter and the summary. When any check fails, a
 * toast explains why and nothing is added. Fetches accumulate: a second digit adds to the rows
 * already in the list instead of replacing them.
 */
package helpers;

import android.view.View;

import com.dorrerio.ui.SPDPTPActivity;

import java.util.List;

import app.listeners.PanaWithType;
import kotlin.text.StringsKt;

/**
 * Action 0 closes the screen. Any other value fetches the panas of the entered digit for every
 * ticked type (3 = SP, 4 = DP, 5 = TP) from the activity's tables; panas already chosen are kept once.
 */
public final class SpdptpClickListener implements View.OnClickListener {
    public final SPDPTPActivity activity;
    public final int action;

    public SpdptpClickListener(SPDPTPActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        SPDPTPActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.finish();
                return;
            default:
                // The text is trimmed first, so " 7 " counts as a single digit.
                String digitText = StringsKt.trim((CharSequence) activity.etDigit.getText().toString()).toString();
                Integer digit = StringsKt.toIntOrNull(digitText);
                // Both tests are needed: "12" parses but has two characters, and "a" has one
                // character but does not parse.
                if (digitText.length() != 1 || digit == null) {
                    activity.showToast("Please enter a single digit (0-9)");
                    return;
                }
                if (!activity.cbSinglePana.isChecked() && !activity.cbDoublePana.isChecked() && !activity.cbTriplePana.isChecked()) {
                    activity.showToast("Please select at least one pana type");
                    return;
                }
                // Types are appended in SP, DP, TP order, so with all boxes ticked the single
                // panas of a digit come first in the list.
                if (activity.cbSinglePana.isChecked()) add(SPDPTPActivity.singlePanasByDigit.get(digit), 3);
                if (activity.cbDoublePana.isChecked()) add(SPDPTPActivity.doublePanasByDigit.get(digit), 4);
                if (activity.cbTriplePana.isChecked()) add(SPDPTPActivity.triplePanasByDigit.get(digit), 5);
                // The adapter is notified once, after all three types are appended, not once per
                // row.
                activity.panaAdapter.notifyDataSetChanged();
                activity.updateSummary();
                return;
        }
    }

    private void add(List<String> panas, int type) {
        for (String pana : panas) {
            PanaWithType item = new PanaWithType(pana, type);
            // A row that is already present is skipped rather than moved, so the list keeps the
            // order in which each row was first added.
            if (!activity.selectedPanas.contains(item)) activity.selectedPanas.add(item);
        }
    }
}
