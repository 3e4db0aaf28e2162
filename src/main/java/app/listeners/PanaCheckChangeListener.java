/*
 * Keeps MotorActivity's selected pana set in step with one pana's checkbox, then refreshes the
 * activity summary.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.dorrerio.ui.MotorActivity;

import java.util.Set;

public final class PanaCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final MotorActivity activity;
    public final String pana;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MotorActivity motorActivity = this.activity;
        String pana = this.pana;
        Set<String> selectedPanas = motorActivity.selectedPanas;
        if (isChecked) {
            // Set semantics make repeated checks or unchecks harmless: adding a pana already
            // present or removing an absent one changes nothing.
            selectedPanas.add(pana);
        } else {
            selectedPanas.remove(pana);
        }
        motorActivity.updateSummary();
    }

    public PanaCheckChangeListener(MotorActivity activity, String pana) {
        this.activity = activity;
        this.pana = pana;
    }
}
