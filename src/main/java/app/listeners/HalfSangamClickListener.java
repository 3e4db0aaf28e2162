/*
 * Handles two clicks on the half-sangam screen, chosen by an integer: action 0 closes it, and any
 * other value validates the open digit, close panna and points, then appends an "Open" half-sangam
 * bid to the activity's list. Validation stops at the first failing field, and every outcome of
 * the add branch, success included, ends in one short toast.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.HalfSangamActivity;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;
import util.EditTextUtils;

public final class HalfSangamClickListener implements View.OnClickListener {
    /**
     * 0 finishes the activity; every other value runs the add-bid branch.
     */
    public final int action;
    public final HalfSangamActivity activity;

    public HalfSangamClickListener(HalfSangamActivity halfSangamActivity, int i) {
        this.action = i;
        this.activity = halfSangamActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                HalfSangamActivity closingActivity = this.activity;
                closingActivity.finish();
                return;
            default:
                HalfSangamActivity halfSangamActivity = this.activity;
                String openDigit = EditTextUtils.textOf(halfSangamActivity.etOpenDigit);
                String closePanna = EditTextUtils.textOf(halfSangamActivity.etClosePanna);
                String points = EditTextUtils.textOf(halfSangamActivity.etOpenPoints);
                String message;
                // Checks run in the order digit, panna, points, session; the first failure sets
                // the message and the rest are skipped.
                if (openDigit.length() == 0) {
                    message = "Please enter open digit";
                } else if (openDigit.length() == 1) {
                    // The digit must be one character that parses into 0–9: "7" passes, while "x"
                    // parses to null and "12" fails the length test, both giving "Digit must be
                    // 0-9".
                    IntRange digitRange = new IntRange(0, 9);
                    Integer digit = StringsKt.toIntOrNull(openDigit);
                    if (digit != null && digitRange.contains(digit.intValue())) {
                        if (closePanna.length() == 0) {
                            message = "Please enter close panna";
                        } else if (closePanna.length() != 3) {
                            message = "Panna must be 3 digits";
                        } else if (points.length() == 0) {
                            message = "Please enter points";
                        } else {
                            // Points must parse to an int of at least 1; empty input is caught
                            // earlier, and "0", "abc" or a value beyond int range all give "Please
                            // enter valid points".
                            Integer pointsValue = StringsKt.toIntOrNull(points);
                            if (pointsValue != null && pointsValue.intValue() >= 1) {
                                // The session check runs only after every field is valid.
                                if (!halfSangamActivity.isSessionOpen("Open")) {
                                    message = "Open session is closed";
                                } else {
                                    // The bid is always recorded for the "Open" session.
                                    HalfSangamActivity.HalfSangamBid halfSangamBid = new HalfSangamActivity.HalfSangamBid(pointsValue, "Open", openDigit, closePanna);
                                    halfSangamActivity.bids.add(halfSangamBid);
                                    RecyclerView.Adapter adapter = halfSangamActivity.bidsAdapter;
                                    adapter.notifyDataSetChanged();
                                    halfSangamActivity.refreshTotals();
                                    // Fields are cleared only on success, so a rejected entry
                                    // stays for editing.
                                    halfSangamActivity.etOpenDigit.getText().clear();
                                    halfSangamActivity.etClosePanna.getText().clear();
                                    halfSangamActivity.etOpenPoints.getText().clear();
                                    message = "Bid added!";
                                }
                            } else {
                                message = "Please enter valid points";
                            }
                        }
                    } else {
                        message = "Digit must be 0-9";
                    }
                } else {
                    message = "Digit must be 0-9";
                }
                Toast.makeText(halfSangamActivity, message, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
