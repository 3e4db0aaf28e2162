/*
 * Click handler for the double-pana bulk screen whose behaviour is fixed by the action code given
 * at construction: 0 closes the activity, and any other value resets the selection.
 */
package app.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.DoublePanaBulkActivity;

public final class PanaBulkClickListener implements View.OnClickListener {
    public final int action;
    public final DoublePanaBulkActivity activity;

    public PanaBulkClickListener(DoublePanaBulkActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        DoublePanaBulkActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.finish();
                return;
            default:
                // Clear the current selection and refresh the screen
                activity.selectedPanas.clear();
                activity.selectedDigits.clear();
                activity.updateDigitButtons();
                activity.updateSelectionInfo();
                // notifyDataSetChanged rebinds every row, since any number of panas may have been
                // deselected at once. The total is updated only after both sets are empty.
                RecyclerView.Adapter adapter = activity.panaAdapter;
                adapter.notifyDataSetChanged();
                activity.updateTotal();
                return;
        }
    }
}
