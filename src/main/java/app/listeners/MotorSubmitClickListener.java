/*
 * Click handler for MotorActivity: action 0 switches to the Open session when it is still
 * available, and any other value validates and submits all pending bids. Submission requires a
 * non-empty bid list, an open session for every bid and a stored mobile number. It then sums the
 * points, disables the submit button and launches MotorSubmitTask on an IO coroutine with the
 * mobile, the total and the activity. Nothing here re-enables the button.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.dorrerio.ui.MotorActivity;

import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import app.utils.PrefManager;

public final class MotorSubmitClickListener implements View.OnClickListener {
    public final int actionId;
    public final MotorActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MotorActivity activity = this.activity;
        switch (this.actionId) {
            case 0:
                if (!activity.openSessionAvailable) {
                    activity.showMessage("Open session is closed. Closed at " + activity.openSessionCloseTime);
                } else {
                    // currentSession is set before updateSessionUi and refreshPanas so that both
                    // read the new session.
                    activity.currentSession = "Open";
                    activity.updateSessionUi();
                    activity.refreshPanas();
                }
                return;
            default:
                ArrayList<MotorBid> bids = activity.bids;
                String message;
                if (!bids.isEmpty()) {
                    for (MotorBid bid : bids) {
                        // A single bid in a closed session blocks the whole submission; no bid is
                        // removed automatically.
                        if (!activity.isSessionOpen(bid.session)) {
                            activity.showMessage("Some bids are for closed sessions. Please remove them.");
                            return;
                        }
                    }
                    PrefManager prefManager = activity.prefManager;
                    if (prefManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                        throw null;
                    }
                    String storedMobile = prefManager.getMobile();
                    String mobile;
                    if (storedMobile != null) {
                        // The stored mobile is trimmed, so a value made only of spaces counts as
                        // missing.
                        mobile = StringsKt.trim((CharSequence) storedMobile).toString();
                    } else {
                        mobile = null;
                    }
                    if (mobile == null || mobile.length() == 0) {
                        message = "Missing user mobile, please re-login";
                        activity.showMessage(message);
                        return;
                    }
                    int total = 0;
                    for (MotorBid bid : bids) {
                        // The sum is taken as an int and then widened to double; bids of 10, 20
                        // and 5 points give 35.0.
                        total += bid.points;
                    }
                    double totalPoints = total;
                    TextView btnSubmit = activity.btnSubmit;
                    if (btnSubmit == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                        throw null;
                    }
                    // The button is disabled and relabelled before the launch, so a second tap
                    // cannot start another submission while the task runs.
                    btnSubmit.setEnabled(false);
                    TextView submitButton = activity.btnSubmit;
                    if (submitButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                        throw null;
                    }
                    submitButton.setText("Submitting...");
                    // CoroutineScope(Dispatchers.getIO()) creates a new scope with its own job, so
                    // the launched task is not tied to the activity's lifecycle.
                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MotorSubmitTask(mobile, totalPoints, activity, null));
                    return;
                } else {
                    message = "Please add at least one bid";
                }
                activity.showMessage(message);
                return;
        }
    }

    public MotorSubmitClickListener(MotorActivity motorActivity, int i) {
        this.actionId = i;
        this.activity = motorActivity;
    }
}
