/*
 * Click handler for MotorActivity with two actions chosen by actionId: 0 closes the screen, and
 * any other value adds one bid for each selected pana in the current session. Adding reads
 * selectedPanas and the points field, appends new MotorBid entries to the activity's bids list,
 * redraws the bids adapter, clears both inputs and recomputes the summary. The add branch does
 * nothing unless isSessionOpen accepts the current session, and each of its three outcomes is
 * reported through one showMessage call.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.MotorActivity;

import java.util.ArrayList;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import util.EditTextUtils;

public final class MotorBidClickListener implements View.OnClickListener {
    public final int actionId;
    public final MotorActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MotorActivity activity = this.activity;
        switch (this.actionId) {
            case 0:
                activity.finish();
                return;
            default:
                // A closed session returns silently, with no message and no change to bids.
                if (activity.isSessionOpen(activity.currentSession)) {
                    Set<String> selectedPanas = activity.selectedPanas;
                    String message;
                    if (selectedPanas.isEmpty()) {
                        message = "Please select at least one Pana";
                    } else {
                        EditText etPoints = activity.etPoints;
                        if (etPoints == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("etPoints");
                            throw null;
                        }
                        String pointsText = EditTextUtils.textOf(etPoints);
                        // Points must be non-empty, parse as an Int and be above zero. For
                        // example, "0", "-5", "abc" or a value beyond Int range all give the
                        // invalid-points message, while "25" passes and is parsed again below.
                        if (pointsText.length() != 0 && StringsKt.toIntOrNull(pointsText) != null && Integer.parseInt(pointsText) > 0) {
                            int points = Integer.parseInt(pointsText);
                            int added = 0;
                            for (String pana : selectedPanas) {
                                ArrayList<MotorBid> bids = activity.bids;
                                // Skip panas that already have a bid in the current session
                                boolean alreadyAdded = false;
                                for (MotorBid bid : bids) {
                                    if (Intrinsics.areEqual(bid.pana, pana) && Intrinsics.areEqual(bid.session, activity.currentSession)) {
                                        alreadyAdded = true;
                                        break;
                                    }
                                }
                                if (!alreadyAdded) {
                                    // The id is the current time in milliseconds followed by the
                                    // pana, so distinct panas added in the same millisecond still
                                    // get distinct ids; time 5000 and pana 123 give "5000123".
                                    bids.add(new MotorBid(points, System.currentTimeMillis() + pana, pana, activity.currentSession));
                                    added++;
                                }
                            }
                            RecyclerView.Adapter bidsAdapter = activity.bidsAdapter;
                            if (bidsAdapter == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("bidsAdapter");
                                throw null;
                            }
                            // The whole list is redrawn even when added is 0.
                            bidsAdapter.notifyDataSetChanged();
                            EditText etDigits = activity.etDigits;
                            if (etDigits == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("etDigits");
                                throw null;
                            }
                            // Both inputs are cleared whether or not any bid was added, and
                            // selectedPanas itself is left unchanged.
                            etDigits.getText().clear();
                            EditText pointsInput = activity.etPoints;
                            if (pointsInput == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("etPoints");
                                throw null;
                            }
                            pointsInput.getText().clear();
                            activity.updateSummary();
                            // The count is the number of bids actually added; panas skipped as
                            // already added are not counted.
                            message = added + " bids added!";
                        } else {
                            message = "Please enter valid points";
                        }
                    }
                    activity.showMessage(message);
                }
                return;
        }
    }

    public MotorBidClickListener(MotorActivity motorActivity, int i) {
        this.actionId = i;
        this.activity = motorActivity;
    }
}
