/*
 * Routes clicks from several screens through one listener: kind picks a branch and target is cast
 * to that branch's activity or dialog, so the pair given to the constructor must match. A branch
 * either changes screen state directly, starts a coroutine on the IO dispatcher for login or bid
 * submission, posts a delayed step to the main thread, or opens a date picker. The Jodi and login
 * branches put the screen into a busy state before launching their task. Checks that fail are
 * reported through the activity's showToast.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrerio.ui.FullSangamActivity;
import com.dorrerio.ui.HomeActivity;
import com.dorrerio.ui.JodiActivity;
import com.dorrerio.ui.LoginActivity;
import com.dorrerio.ui.PassbookActivity;
import com.dorrerio.ui.SingleDigitActivity;
import com.dorrerio.ui.SupportActivity;
import com.dorrerio.ui.WalletActivity;
import com.dorrerio.ui.WinningActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

import app.runnables.DialogRunnable;
import app.utils.PrefManager;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import util.EditTextUtils;

// Click handlers of several screens; kind selects the screen and target holds its activity or dialog
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * 0 closes full sangam, 1 pulses and dismisses a dialog, 2 submits Jodi bids, 3 runs the
     * current login step, 4 moves the passbook back a day, 5 picks the close session, 6 opens the
     * support chat, 7 runs a wallet action, and any other value opens the winning date picker.
     */
    public final int kind;
    /**
     * Cast in each branch without a type check, so a target of the wrong type throws
     * ClassCastException when clicked.
     */
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (kind) {
          case 0:
                ((FullSangamActivity) target).finish();
                return;
          case 1: {
                Dialog dialog = (Dialog) target;
                Window window = dialog.getWindow();
                // getWindow() may return null, and then the pulse animation is skipped and only
                // the dismiss runs.
                View decorView = window != null ? window.getDecorView() : null;
                if (decorView != null) {
                    // Scales the dialog window up by 3% over 100 ms and then runs DialogRunnable
                    // kind 7 on the dialog. The dismiss() below is called at once, not after the
                    // animation ends.
                    decorView.animate().scaleX(1.03F).scaleY(1.03F).setDuration(100L)
                            .withEndAction(new DialogRunnable(7, dialog)).start();
                }
                dialog.dismiss();
                return;
          }
          case 2: {
                JodiActivity activity = (JodiActivity) target;
                ArrayList bids = activity.bids;
                String message;
                // Checks run in order. An empty list and a missing mobile each give a toast, while
                // a false isBettingOpen() returns here without one.
                if (bids.isEmpty()) {
                    message = "Please add at least one bid";
                } else {
                    if (!activity.isBettingOpen()) {
                        return;
                    }
                    PrefManager prefManager = activity.prefManager;
                    // prefManager is a late-set property, so if it is still unset the click throws
                    // instead of submitting.
                    if (prefManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                        throw null;
                    }
                    String storedMobile = prefManager.getMobile();
                    // Trimmed so that a stored mobile of only spaces counts as missing. For
                    // example, "  " becomes empty and falls through to the re-login toast.
                    String mobile = storedMobile != null ? StringsKt.trim((CharSequence) storedMobile).toString() : null;
                    if (mobile != null && mobile.length() != 0) {
                        // Points are summed as an int and then widened to double for the task. For
                        // example, bids of 10, 20 and 5 send 35.0.
                        int totalPoints = 0;
                        for (JodiBid bid : (ArrayList<JodiBid>) bids) {
                            totalPoints += bid.points;
                        }
                        double total = totalPoints;
                        TextView btnSubmit = activity.btnSubmit;
                        if (btnSubmit == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                            throw null;
                        }
                        // The button is disabled and relabelled before the launch, so it already
                        // shows the busy state while the task runs on the IO dispatcher.
                        btnSubmit.setEnabled(false);
                        TextView btnSubmit2 = activity.btnSubmit;
                        if (btnSubmit2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                            throw null;
                        }
                        btnSubmit2.setText("Submitting...");
                        // JodiSubmitTask runs in a new scope built for this click on the IO
                        // dispatcher, with default start and an empty extra context.
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new JodiSubmitTask(mobile, total, activity, null));
                        return;
                    }
                    message = "Missing user mobile, please re-login";
                }
                activity.showToast(message);
                return;
          }
          case 3: {
                LoginActivity activity = (LoginActivity) target;
                // step is stored one-based, and subtracting 1 maps 1 to the mobile check, 2 to
                // password login and 3 to registration. Any other value does nothing.
                int step = activity.step - 1;
                if (step == 0) {
                    EditText etMobile = activity.etMobile;
                    if (etMobile == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etMobile");
                        throw null;
                    }
                    String mobile = EditTextUtils.textOf(etMobile);
                    // If isValidMobile returns false, this branch ends without a toast of its own.
                    if (activity.isValidMobile(mobile)) {
                        activity.setLoading(true);
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MobileCheckTask(mobile, activity, null));
                    }
                } else if (step == 1) {
                    EditText etMobile = activity.etMobile;
                    if (etMobile == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etMobile");
                        throw null;
                    }
                    String mobile = EditTextUtils.textOf(etMobile);
                    EditText etPassword = activity.etPassword;
                    if (etPassword == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etPassword");
                        throw null;
                    }
                    String password = EditTextUtils.textOf(etPassword);
                    // An invalid mobile ends the branch before the password length is checked.
                    if (activity.isValidMobile(mobile)) {
                        // Only length is checked here. For example, "abc" (3 characters) gets the
                        // toast and "abcd" passes.
                        if (password.length() < 4) {
                            activity.showToast("Password must be at least 4 characters");
                        } else {
                            activity.setLoading(true);
                            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PasswordLoginTask(mobile, password, activity, null));
                        }
                    }
                } else if (step == 2) {
                    EditText etName = activity.etName;
                    if (etName == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etName");
                        throw null;
                    }
                    String name = EditTextUtils.textOf(etName);
                    EditText etMobile = activity.etMobile;
                    if (etMobile == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etMobile");
                        throw null;
                    }
                    String mobile = EditTextUtils.textOf(etMobile);
                    EditText etPin = activity.etPin;
                    if (etPin == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etPin");
                        throw null;
                    }
                    String pin = EditTextUtils.textOf(etPin);
                    if (activity.isValidMobile(mobile)) {
                        // Name is checked before PIN, so if both are too short only the name toast
                        // appears.
                        if (name.length() < 2) {
                            activity.showToast("Enter valid name");
                        } else if (pin.length() < 4) {
                            activity.showToast("PIN must be at least 4 digits");
                        } else {
                            activity.setLoading(true);
                            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RegisterTask(name, mobile, pin, activity, null));
                        }
                    }
                }
                return;
          }
          case 4: {
                PassbookActivity activity = (PassbookActivity) target;
                // Step back one day
                activity.calendar.add(5, -1);
                // The calendar is state shared with PassbookDateListener, and both refresh the
                // label after changing it.
                activity.updateDateLabel();
                return;
          }
          case 5: {
                SingleDigitActivity activity = (SingleDigitActivity) target;
                // When the close session is closed, session stays unchanged and closeTime is shown
                // in the toast.
                if (!activity.closeSessionOpen) {
                    activity.showToast("Close session is closed. Closed at " + activity.closeTime);
                } else {
                    // Set first, so both update calls that follow run after the change.
                    activity.session = "Close";
                    activity.updateSessionButtons();
                    activity.updateSessionLabel();
                }
                return;
          }
          case 6: {
                SupportActivity activity = (SupportActivity) target;
                String message;
                // A blank number, including one of only spaces, shows the unavailable toast and
                // nothing is opened.
                if (StringsKt.isBlank(activity.whatsappNumber)) {
                    message = "WhatsApp not available";
                } else {
                    // Preset as the fallback because the try returns early on success. This
                    // message is shown only if building the link or startActivity throws, for
                    // example when no app can handle the view intent.
                    message = "Could not open WhatsApp";
                    try {
                        // Strips every non-digit for the chat link. For example, "+12 34-56"
                        // becomes "123456".
                        String digits = Pattern.compile("[^0-9]").matcher(activity.whatsappNumber).replaceAll("");
                        String url = "https://wa.me/" + digits + "?text=Hello, I need help with the app";
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        return;
                    } catch (Exception e) {}
                }
                activity.showToast(message);
                return;
          }
          case 7: {
                WalletActivity activity = (WalletActivity) target;
                activity.animatePress(view);
                // The next step runs 150 ms later on the main thread, after animatePress has been
                // started for the tapped view.
                new Handler(Looper.getMainLooper()).postDelayed(new WalletActionRunnable(activity, 1), 150L);
                return;
          }
          default: {
                WinningActivity activity = (WinningActivity) target;
                Calendar calendar = activity.calendar;
                // YEAR, MONTH and DAY_OF_MONTH seed the picker with the screen's current date.
                // MONTH is zero-based in both Calendar and DatePickerDialog, so it is passed
                // unchanged. The picked date goes to WinningDateSetListener.
                new DatePickerDialog(activity, new WinningDateSetListener(activity), calendar.get(1), calendar.get(2), calendar.get(5))
                        .show();
                return;
          }
        }
    }
    public ClickDispatcher(int kind, Object target) { this.kind = kind; this.target = target; }
}
