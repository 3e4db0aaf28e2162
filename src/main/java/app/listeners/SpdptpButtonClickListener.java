/*
 * Handles two buttons of SPDPTPActivity by action. Action 0 switches the session to Close while
 * that session is still available, and any other value submits the fetched panas. Submission
 * checks, in order, that panas exist, that points are a positive integer, that the chosen
 * session's time has not passed and the market is not fully closed, and that a user mobile is
 * stored. It then disables the button and launches a background request for panas × points. Each
 * failed check shows one message, and the time checks also update the session flags and buttons.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrerio.ui.SPDPTPActivity;

import app.utils.PrefManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.time.LocalTime;
import java.util.ArrayList;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import util.EditTextUtils;

public final class SpdptpButtonClickListener implements View.OnClickListener {
    /**
     * Zero selects the session switch; every other value selects submit.
     */
    public final int action;
    public final SPDPTPActivity activity;

    @Override
    public final void onClick(View view) {
        String message;
        switch (this.action) {
            case 0:
                SPDPTPActivity sessionActivity = this.activity;
                // Switching to Close is refused once closeSessionAvailable is false, so a finished
                // session cannot be picked again.
                if (!sessionActivity.closeSessionAvailable) {
                    sessionActivity.showToast("Close session is closed. Closed at " + sessionActivity.closeTime);
                    return;
                }
                sessionActivity.sessionMode = "Close";
                sessionActivity.updateSessionButtons();
                sessionActivity.startTimer();
                return;
            default:
                SPDPTPActivity submitActivity = this.activity;
                ArrayList<PanaWithType> panas = submitActivity.selectedPanas;
                if (panas.isEmpty()) {
                    message = "Please fetch panas first";
                } else {
                    EditText editText = submitActivity.etPoints;
                    if (editText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etPoints");
                        throw null;
                    }
                    String points = EditTextUtils.textOf(editText);
                    // toIntOrNull runs before parseInt, so parseInt cannot throw here; "abc", "0"
                    // and "-5" all give "Please enter valid points".
                    if (!(points.length() == 0) && StringsKt.toIntOrNull(points) != null && Integer.parseInt(points) > 0) {
                        String session = submitActivity.sessionMode;
                        LocalTime now = LocalTime.now();
                        // parseTime may give null, and a null time skips that session's time
                        // check.
                        LocalTime openTime = submitActivity.parseTime(submitActivity.openTime);
                        LocalTime closeTime = submitActivity.parseTime(submitActivity.closeTime);
                        // Reject the bid when the chosen session has already closed
                        boolean canSubmit = true;
                        // Session names compare case-insensitively, and the Open session counts as
                        // closed from its open time onward, e.g. openTime 11:00 with now 11:05.
                        if (StringsKt.equals(session, "Open", true) && openTime != null && (now.isAfter(openTime) || Intrinsics.areEqual(now, openTime))) {
                            submitActivity.showToast("Open session is closed! Closed at " + submitActivity.openTime);
                            // The flags are updated and the mode switches to Close when possible,
                            // but this tap still does not submit; the user must tap again.
                            submitActivity.openSessionAvailable = false;
                            submitActivity.updateSessionButtons();
                            if (submitActivity.closeSessionAvailable) {
                                submitActivity.sessionMode = "Close";
                                submitActivity.updateSessionButtons();
                            }
                            canSubmit = false;
                        } else if (!StringsKt.equals(session, "Close", true) || closeTime == null || (!now.isAfter(closeTime) && !Intrinsics.areEqual(now, closeTime))) {
                            if (!submitActivity.openSessionAvailable && !submitActivity.closeSessionAvailable) {
                                submitActivity.showToast("Market is now fully closed!");
                                // With both sessions gone, the screen is closed rather than only
                                // warned.
                                submitActivity.finish();
                                canSubmit = false;
                            }
                        } else {
                            submitActivity.showToast("Close session is closed! Closed at " + submitActivity.closeTime);
                            submitActivity.closeSessionAvailable = false;
                            submitActivity.updateSessionButtons();
                            canSubmit = false;
                        }
                        if (canSubmit) {
                            PrefManager prefManager = submitActivity.prefManager;
                            if (prefManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                                throw null;
                            }
                            String storedMobile = prefManager.getUserMobile();
                            String mobile;
                            if (storedMobile != null) {
                                // The stored mobile is trimmed, so a whitespace-only value counts
                                // as missing.
                                mobile = StringsKt.trim((CharSequence) storedMobile).toString();
                            } else {
                                mobile = null;
                            }
                            if (!(mobile == null || mobile.length() == 0)) {
                                int pointsPerPana = Integer.parseInt(points);
                                // The total stake is panas times points, e.g. 4 panas at 10 points
                                // give 40.
                                int total = panas.size() * pointsPerPana;
                                TextView textView = submitActivity.btnSubmit;
                                if (textView != null) {
                                    // The button is disabled and relabelled before the launch, so
                                    // further taps are ignored while it stays disabled.
                                    textView.setEnabled(false);
                                    TextView textView2 = submitActivity.btnSubmit;
                                    if (textView2 != null) {
                                        textView2.setText("Submitting...");
                                        // The coroutine runs on Dispatchers.IO in a new scope not
                                        // bound to the activity's lifecycle, and it receives the
                                        // trimmed mobile, the total and the per-pana points.
                                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SpdptpSubmitCoroutine(mobile, total, submitActivity, pointsPerPana, null));
                                        return;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                                throw null;
                            }
                            message = "Missing user mobile, please re-login";
                        } else {
                            // Every failed time check has already shown its own toast or closed
                            // the screen, so no further message is shown.
                            return;
                        }
                    } else {
                        message = "Please enter valid points";
                    }
                }
                submitActivity.showToast(message);
                return;
        }
    }

    public SpdptpButtonClickListener(SPDPTPActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
