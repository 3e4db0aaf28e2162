/*
 * Handles two buttons on the double-pana bulk screen, chosen by the action code: 0 switches to the
 * Open session if it is still running, and any other value checks and submits the bulk bid.
 * Submission checks the selected digits, the points text, the selected session's closing time and
 * the stored mobile number, in that order, and shows a toast on the first failure. Only when all
 * of them pass is the button disabled and a SubmitBidsTask started on the IO dispatcher with the
 * mobile number, the total and the per-pana points.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrerio.ui.DoublePanaBulkActivity;

import java.time.LocalTime;

import app.utils.PrefManager;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import util.EditTextUtils;

public final class PanaBulkSubmitListener implements View.OnClickListener {
    public final int action;
    public final DoublePanaBulkActivity activity;

    public PanaBulkSubmitListener(DoublePanaBulkActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String message;
        DoublePanaBulkActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // Choosing Open is refused once the activity has marked the open session inactive,
                // and the toast then quotes the stored closing time.
                if (activity.isOpenSessionActive) {
                    activity.selectedSession = "Open";
                    activity.updateSessionButtons();
                    activity.onSessionChanged();
                    return;
                } else {
                    activity.showToast("Open session is closed. Closed at " + activity.openSessionEnd);
                    return;
                }
            default:
                if (activity.selectedDigits.isEmpty()) {
                    message = "Please select at least one digit to add Double Panas";
                } else {
                    EditText editText = activity.etPoints;
                    String points = EditTextUtils.textOf(editText);
                    // toIntOrNull guards parseInt, so non-numeric text such as "abc" falls to the
                    // invalid-points toast instead of throwing. Values like "0" or "-5" are
                    // rejected by the > 0 test.
                    if (points.length() != 0 && StringsKt.toIntOrNull(points) != null && Integer.parseInt(points) > 0) {
                        String session = activity.selectedSession;
                        LocalTime now = LocalTime.now();
                        LocalTime openEnd = activity.parseTime(activity.openSessionEnd);
                        LocalTime closeEnd = activity.parseTime(activity.closeSessionEnd);
                        // Bids are only accepted while the selected session is still running
                        boolean canSubmit = false;
                        // A session counts as closed at its end time itself, e.g. with an end of
                        // 11:00 a tap at 11:00 fails. If parseTime returns null, the time check is
                        // skipped for that session.
                        if (StringsKt.equals(session, "Open", true) && openEnd != null && (now.isAfter(openEnd) || Intrinsics.areEqual(now, openEnd))) {
                            activity.showToast("Open session is closed! Closed at " + activity.openSessionEnd);
                            activity.isOpenSessionActive = false;
                            activity.updateSessionButtons();
                            // Switching to Close only changes the selection. canSubmit stays
                            // false, so the user must tap submit again to place the bid.
                            if (activity.isCloseSessionActive) {
                                activity.selectedSession = "Close";
                                activity.updateSessionButtons();
                            }
                        } else if (StringsKt.equals(session, "Close", true) && closeEnd != null && (now.isAfter(closeEnd) || Intrinsics.areEqual(now, closeEnd))) {
                            activity.showToast("Close session is closed! Closed at " + activity.closeSessionEnd);
                            activity.isCloseSessionActive = false;
                            activity.updateSessionButtons();
                        } else if (activity.isOpenSessionActive || activity.isCloseSessionActive) {
                            canSubmit = true;
                        } else {
                            activity.showToast("Market is now fully closed!");
                            activity.finish();
                        }
                        if (!canSubmit) {
                            return;
                        }
                        PrefManager prefManager = activity.prefManager;
                        String storedMobile = prefManager.getUserMobile();
                        // The stored number is trimmed, so a value made only of spaces counts as
                        // missing.
                        String mobile = storedMobile != null ? StringsKt.trim((CharSequence) storedMobile).toString() : null;
                        if (!(mobile == null || mobile.length() == 0)) {
                            int parseInt = Integer.parseInt(points);
                            // The charged total is panas × points, one bid per pana, e.g. 3 selected
                            // panas at 10 points gives 30.
                            int size = activity.selectedPanas.size() * parseInt;
                            View submitView = activity.btnSubmit;
                            // The button is disabled and relabelled before the coroutine starts,
                            // so a second tap cannot launch a duplicate submission while the
                            // request runs.
                            submitView.setEnabled(false);
                            TextView submitText = activity.btnSubmit;
                            submitText.setText("Submitting...");
                            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubmitBidsTask(mobile, size, activity, parseInt, null));
                            return;
                        }
                        message = "Missing user mobile, please re-login";
                    } else {
                        message = "Please enter valid points";
                    }
                }
                activity.showToast(message);
                return;
        }
    }
}
