/*
 * Regenerates the pana choices every time the motor-game digit field changes. The text is checked
 * for 4 to 6 digits, every three-digit pick from those digits is normalised and kept only if the
 * activity's valid-pana set holds it, and the survivors become checked chips. The generated and
 * selected lists and the chip group on MotorActivity are cleared first, so each edit starts from
 * nothing, and the summary is refreshed once the chips are built.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.dorrerio.R;
import com.dorrerio.ui.MotorActivity;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import colors.SpColorResolver;
import kotlin.collections.CollectionsKt;

public final class PanaInputWatcher implements TextWatcher {
    public final MotorActivity activity;

    public PanaInputWatcher(MotorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null Editable is treated as empty text, which then fails the length check.
        String digits = s != null ? s.toString() : "";
        activity.generatedPanas.clear();
        activity.selectedPanas.clear();
        activity.chipGroupPanas.removeAllViews();
        
        // Bounds are inclusive, so 4, 5 or 6 characters pass on to the digit check; each failure
        // branch hides the chip area, shows the reason and disables Add All.
        if (digits.length() < 4) {
            activity.tvGeneratedLabel.setVisibility(View.GONE);
            activity.chipGroupPanas.setVisibility(View.GONE);
            activity.tvNoPanas.setVisibility(View.VISIBLE);
            activity.tvNoPanas.setText("Enter at least 4 digits");
            activity.btnAddAll.setEnabled(false);
            return;
        }
        if (digits.length() > 6) {
            activity.tvGeneratedLabel.setVisibility(View.GONE);
            activity.chipGroupPanas.setVisibility(View.GONE);
            activity.tvNoPanas.setVisibility(View.VISIBLE);
            activity.tvNoPanas.setText("Maximum 6 digits allowed");
            activity.btnAddAll.setEnabled(false);
            return;
        }
        if (!digits.chars().allMatch(Character::isDigit)) {
            activity.tvGeneratedLabel.setVisibility(View.GONE);
            activity.chipGroupPanas.setVisibility(View.GONE);
            activity.tvNoPanas.setVisibility(View.VISIBLE);
            activity.tvNoPanas.setText("Only digits allowed");
            activity.btnAddAll.setEnabled(false);
            return;
        }
        
        List<Character> digitList = new ArrayList<>();
        for (int i = 0; i < digits.length(); i++) {
            digitList.add(digits.charAt(i));
        }
        
        // Every three-digit combination of the entered digits (repeats allowed), with its digits sorted
        // the way panas are written: 0 counts as the highest digit, so 1, 0, 2 gives "120"
        Set<String> allPossibleSorted = new LinkedHashSet<>();
        // Digits are picked by position with repeats, so 4 digits give 64 triples and 6 give 216;
        // the set collapses permutations, e.g. 2,1,3 and 3,2,1 both become "123".
        for (int i = 0; i < digitList.size(); i++) {
            for (int j = 0; j < digitList.size(); j++) {
                for (int k = 0; k < digitList.size(); k++) {
                    // ':' sorts right after '9' in character order, which is why swapping 0 for it
                    // pushes zeros to the end before the swap back.
                    char[] chars = ("" + digitList.get(i) + digitList.get(j) + digitList.get(k)).replace('0', ':').toCharArray();
                    Arrays.sort(chars);
                    String sorted = new String(chars).replace(':', '0');
                    allPossibleSorted.add(sorted);
                }
            }
        }

        List<String> validOnly = new ArrayList<>();
        for (String val : allPossibleSorted) {
            if (activity.validPanas.contains(val)) {
                validOnly.add(val);
            }
        }
        
        // Survivors are ordered by plain string comparison, so chip order follows that order
        // rather than the set's insertion order.
        activity.generatedPanas.addAll(CollectionsKt.sorted(validOnly));
        
        // Game type 3 is the single pana game, anything else double pana
        if (activity.generatedPanas.isEmpty()) {
            activity.tvGeneratedLabel.setVisibility(View.GONE);
            activity.chipGroupPanas.setVisibility(View.GONE);
            activity.tvNoPanas.setVisibility(View.VISIBLE);
            String panaType = activity.gameType == 3 ? "Single" : "Double";
            activity.tvNoPanas.setText("No valid " + panaType + " Panas found from these digits");
            activity.btnAddAll.setEnabled(false);
            return;
        }
        
        activity.tvGeneratedLabel.setVisibility(View.VISIBLE);
        String panaTypeWord = activity.gameType == 3 ? "Single" : "Double";
        activity.tvGeneratedLabel.setText(activity.generatedPanas.size() + " Valid " + panaTypeWord + " Panas Found (tap to select):");
        activity.chipGroupPanas.setVisibility(View.VISIBLE);
        activity.tvNoPanas.setVisibility(View.GONE);
        activity.btnAddAll.setEnabled(true);
        
        // Each chip starts checked and its pana is added to selectedPanas in the same pass, so the
        // selection begins equal to all generated panas.
        for (String pana : activity.generatedPanas) {
            Chip chip = new Chip(activity, null);
            chip.setText(pana);
            chip.setCheckable(true);
            chip.setChecked(true);
            int textColor;
            // Colours follow the game type: the sp background and resolver for type 3, the dp
            // background and CompatHelper colour otherwise.
            if (activity.gameType == 3) {
                chip.setChipBackgroundColorResource(R.color.chip_sp_motor_bg);
                textColor = SpColorResolver.resolve(chip.getResources());
            } else {
                chip.setChipBackgroundColorResource(R.color.chip_dp_motor_bg);
                textColor = CompatHelper.getChipTextColor(chip.getResources());
            }
            chip.setTextColor(textColor);
            
            // Each chip's listener carries the pana that chip shows.
            chip.setOnCheckedChangeListener(new PanaCheckChangeListener(activity, pana));
            
            activity.chipGroupPanas.addView(chip);
            activity.selectedPanas.add(pana);
        }
        
        activity.updateSummary();
    }

    /**
     * The two other TextWatcher callbacks are empty because all the work happens once the edit is
     * complete, in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
