/*
 * Dispatches one click handler to one of thirteen screen actions, chosen by an integer fixed at
 * construction, and casts the owning screen to the matching activity type in each branch. Form
 * branches read EditText fields, trim or fetch their text, and validate in a fixed order, stopping
 * at the first failure with a field error or a toast. On success they either update the activity's
 * in-memory bid list and adapter, or launch a coroutine on the IO dispatcher that carries the
 * inputs and the activity. Session-tab branches switch the activity to the "Close" session only
 * when its open flag allows, then ask it to refresh. The remaining branches navigate back, show a
 * date picker or open a Telegram link.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.BankDetailsActivity;
import com.dorrerio.ui.ChartActivity;
import com.dorrerio.ui.DoublePanaBulkActivity;
import com.dorrerio.ui.FullSangamActivity;
import com.dorrerio.ui.JodiActivity;
import com.dorrerio.ui.JodiBulkActivity;
import com.dorrerio.ui.LoginActivity;
import com.dorrerio.ui.PannaActivity;
import com.dorrerio.ui.PassbookActivity;
import com.dorrerio.ui.ProfileActivity;
import com.dorrerio.ui.SignupActivity;
import com.dorrerio.ui.SinglePanaBulkActivity;
import com.dorrerio.ui.SupportActivity;

import app.utils.PrefManager;

import java.util.Calendar;
import java.util.Locale;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import util.EditTextUtils;

/**
 * One instance is bound to one action, and the owner must be the activity type that action's
 * branch casts to; otherwise the cast in onClick throws ClassCastException.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch: 0–11 map to specific activities, and every other value, negative ones
     * included, falls through to the support-screen branch.
     */
    public final int action;
    /**
     * Typed as KeyEvent.Callback so any activity can be passed; it is only used after casting.
     */
    public final KeyEvent.Callback owner;

    public ActionClickListener(KeyEvent.Callback callback, int i) {
        this.action = i;
        this.owner = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                BankDetailsActivity bankDetailsActivity = (BankDetailsActivity) this.owner;
                PrefManager prefManager = bankDetailsActivity.prefManager;
                // Without a stored user id the click is silently ignored, after the prefs lookup
                // but before any field is read or validated.
                String userId = prefManager.getUserId();
                if (userId != null) {
                    Editable holderText = bankDetailsActivity.etAccountHolder.getText();
                    // Each field is trimmed and a null Editable counts as empty, so
                    // whitespace-only input fails the required checks below.
                    String holderName = holderText != null ? StringsKt.trim((CharSequence) holderText.toString()).toString() : "";
                    Editable accountText = bankDetailsActivity.etAccountNumber.getText();
                    String accountNumber = accountText != null ? StringsKt.trim((CharSequence) accountText.toString()).toString() : "";
                    Editable ifscText = bankDetailsActivity.etIfsc.getText();
                    String ifsc = ifscText != null ? StringsKt.trim((CharSequence) ifscText.toString()).toString() : "";
                    // Upper-casing with Locale.ROOT gives the same result on every device locale,
                    // e.g. " abcd0123456 " becomes "ABCD0123456".
                    Locale locale = Locale.ROOT;
                    String upperCaseIfsc = ifsc.toUpperCase(locale);
                    Editable bankText = bankDetailsActivity.etBankName.getText();
                    String bankName = bankText != null ? StringsKt.trim((CharSequence) bankText.toString()).toString() : "";
                    Editable branchText = bankDetailsActivity.etBranch.getText();
                    String branch = branchText != null ? StringsKt.trim((CharSequence) branchText.toString()).toString() : "";
                    // Checks run in field order and stop at the first failure, which gets the
                    // error text and focus; bank name and branch are never checked.
                    if (holderName.length() == 0) {
                        bankDetailsActivity.etAccountHolder.setError("Account holder name is required");
                        bankDetailsActivity.etAccountHolder.requestFocus();
                        return;
                    } else if (accountNumber.length() == 0) {
                        bankDetailsActivity.etAccountNumber.setError("Account number is required");
                        bankDetailsActivity.etAccountNumber.requestFocus();
                        return;
                    } else if (upperCaseIfsc.length() == 0) {
                        bankDetailsActivity.etIfsc.setError("IFSC code is required");
                        bankDetailsActivity.etIfsc.requestFocus();
                        return;
                    } else if (upperCaseIfsc.length() != 11) {
                        bankDetailsActivity.etIfsc.setError("IFSC code must be 11 characters");
                        bankDetailsActivity.etIfsc.requestFocus();
                        return;
                    } else {
                        // Loading is shown and the save button disabled before launching, so
                        // further taps cannot start another save while the button stays disabled.
                        bankDetailsActivity.showLoading(true);
                        bankDetailsActivity.btnSave.setEnabled(false);
                        // The save runs in a new standalone scope on the IO dispatcher, not tied
                        // to the activity lifecycle, and receives the stored mobile number rather
                        // than the user id.
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SaveBankDetailsCoroutine(prefManager.getMobile(), holderName, accountNumber, upperCaseIfsc, bankName, branch, bankDetailsActivity, null));
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                ChartActivity chartActivity = (ChartActivity) this.owner;
                // Going through the back dispatcher lets any registered back callbacks run before
                // the activity closes.
                chartActivity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 2:
                DoublePanaBulkActivity doublePanaBulkActivity = (DoublePanaBulkActivity) this.owner;
                // When the close session is not active, the selection is left unchanged and the
                // closing time is shown instead.
                if (!doublePanaBulkActivity.isCloseSessionActive) {
                    doublePanaBulkActivity.showToast("Close session is closed. Closed at " + doublePanaBulkActivity.closeSessionEnd);
                } else {
                    // The selection is set before refreshing, so onSessionChanged and
                    // updateSessionButtons both see "Close".
                    doublePanaBulkActivity.selectedSession = "Close";
                    doublePanaBulkActivity.onSessionChanged();
                    doublePanaBulkActivity.updateSessionButtons();
                }
                return;
            case 3:
                FullSangamActivity fullSangamActivity = (FullSangamActivity) this.owner;
                String openPanna = EditTextUtils.textOf(fullSangamActivity.etOpenPanna);
                String closePanna = EditTextUtils.textOf(fullSangamActivity.etClosePanna);
                String points = EditTextUtils.textOf(fullSangamActivity.etPoints);
                String fullSangamMessage;
                // Each check sets the message and skips the later ones, so exactly one toast is
                // shown per tap; panna fields are checked by length, e.g. "123" passes and "12"
                // gives "Open panna must be 3 digits".
                if (openPanna.length() == 0) {
                    fullSangamMessage = "Please enter open panna";
                } else if (openPanna.length() != 3) {
                    fullSangamMessage = "Open panna must be 3 digits";
                } else if (closePanna.length() == 0) {
                    fullSangamMessage = "Please enter close panna";
                } else if (closePanna.length() != 3) {
                    fullSangamMessage = "Close panna must be 3 digits";
                } else if (points.length() == 0) {
                    fullSangamMessage = "Please enter points";
                } else {
                    // toIntOrNull yields null for non-numeric or out-of-int-range text, so "abc"
                    // ends in "Please enter valid points", and so do "0" and "-5" by the check
                    // below.
                    Integer pointsValue = StringsKt.toIntOrNull(points);
                    if (pointsValue != null && pointsValue.intValue() >= 1) {
                        // The open-session check comes last, so an invalid form reports its field
                        // error even when betting is closed.
                        if (!fullSangamActivity.isBettingOpen()) {
                            fullSangamMessage = "Open session is closed. Cannot place Full Sangam bid.";
                        } else {
                            FullSangamActivity.FullSangamBid fullSangamBid = new FullSangamActivity.FullSangamBid(pointsValue, openPanna, closePanna);
                            // Bids are kept in memory on the activity; notifyDataSetChanged
                            // redraws the whole list before the totals are refreshed.
                            fullSangamActivity.bids.add(fullSangamBid);
                            RecyclerView.Adapter fullSangamAdapter = fullSangamActivity.bidsAdapter;
                            fullSangamAdapter.notifyDataSetChanged();
                            fullSangamActivity.refreshTotals();
                            // Inputs are cleared only after a bid is added, so a rejected attempt
                            // keeps the typed values for correction.
                            fullSangamActivity.etOpenPanna.getText().clear();
                            fullSangamActivity.etClosePanna.getText().clear();
                            fullSangamActivity.etPoints.getText().clear();
                            fullSangamMessage = "Bid added!";
                        }
                    } else {
                        fullSangamMessage = "Please enter valid points";
                    }
                }
                Toast.makeText(fullSangamActivity, fullSangamMessage, Toast.LENGTH_SHORT).show();
                return;
            case 4:
                JodiActivity jodiActivity = (JodiActivity) this.owner;
                // Closes the screen directly, without going through the back dispatcher as action
                // 1 does.
                jodiActivity.finish();
                return;
            case 5:
                JodiBulkActivity jodiBulkActivity = (JodiBulkActivity) this.owner;
                String jodi = EditTextUtils.textOf(jodiBulkActivity.etJodi);
                if (jodi.length() > 0) {
                    // A single digit is padded to a two-digit jodi; longer input is ignored
                    if (jodi.length() == 1) {
                        jodi = "0".concat(jodi);
                    } else if (jodi.length() != 2) {
                        return;
                    }
                    // placeBid always receives two characters, e.g. "7" becomes "07" and "42" is
                    // passed as is.
                    jodiBulkActivity.placeBid(jodi);
                    return;
                }
                jodiBulkActivity.showMessage("Please enter a Jodi number");
                return;
            case 6:
                LoginActivity loginActivity = (LoginActivity) this.owner;
                String mobile = EditTextUtils.textOf(loginActivity.etMobile);
                // Empty input gets its own prompt; any length other than 10 falls to the last
                // branch, e.g. "98765" gives the 10-digit message.
                if (mobile.length() == 0) {
                    loginActivity.showToast("Please enter your mobile number first");
                    loginActivity.etMobile.requestFocus();
                    return;
                } else if (mobile.length() == 10) {
                    // A blank pendingValue stops the request before loading is shown.
                    if (StringsKt.isBlank(loginActivity.pendingValue)) {
                        loginActivity.showToast("Support not available. Please try again later.");
                        return;
                    }
                    loginActivity.setLoading(true);
                    // The coroutine receives only the mobile number and the activity.
                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ForgotPasswordCoroutine(mobile, loginActivity, null));
                    return;
                } else {
                    loginActivity.showToast("Please enter a valid 10-digit mobile number");
                    loginActivity.etMobile.requestFocus();
                    return;
                }
            case 7:
                PannaActivity pannaActivity = (PannaActivity) this.owner;
                // Same close-session switch as action 2, using the panna screen's own flag and
                // refresh methods.
                if (!pannaActivity.sessionOpen) {
                    pannaActivity.showMessage("Close session is closed. Closed at " + pannaActivity.closedAt);
                } else {
                    pannaActivity.session = "Close";
                    pannaActivity.updateTotals();
                    pannaActivity.updateSessionTabs();
                }
                return;
            case 8:
                PassbookActivity passbookActivity = (PassbookActivity) this.owner;
                Calendar calendar = passbookActivity.calendar;
                // The picker opens at the date held in the activity's calendar: 1, 2 and 5 are
                // Calendar.YEAR, MONTH and DAY_OF_MONTH, the month zero-based as DatePickerDialog
                // expects; the chosen date goes to PassbookDateListener.
                new DatePickerDialog(passbookActivity, new PassbookDateListener(passbookActivity), calendar.get(1), calendar.get(2), calendar.get(5)).show();
                return;
            case 9:
                ProfileActivity profileActivity = (ProfileActivity) this.owner;
                Editable nameText = profileActivity.etProfileName.getText();
                // Fields are read and trimmed before the user-id check, but with no stored user id
                // nothing else happens.
                String name = nameText != null ? StringsKt.trim((CharSequence) nameText.toString()).toString() : "";
                Editable emailText = profileActivity.etProfileEmail.getText();
                String email = emailText != null ? StringsKt.trim((CharSequence) emailText.toString()).toString() : "";
                PrefManager profilePrefManager = profileActivity.prefManager;
                String profileUserId = profilePrefManager.getUserId();
                if (profileUserId != null) {
                    // A trimmed name of 0 or 1 characters is rejected, e.g. " A " fails while "Al"
                    // passes.
                    if (name.length() < 2) {
                        profileActivity.showToast("Enter a valid name");
                        return;
                    }
                    // The email is optional, but must be valid when given
                    if (email.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        profileActivity.showToast("Enter a valid email address");
                        return;
                    }
                    // The disabled button with "Saving..." text blocks repeat taps while the
                    // request runs.
                    profileActivity.btnSaveProfile.setEnabled(false);
                    profileActivity.btnSaveProfile.setText("Saving...");
                    // Unlike the other network branches, this one uses the activity's
                    // lifecycleScope, so the job is cancelled when the activity is destroyed; the
                    // IO dispatcher is passed as the context.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(profileActivity), Dispatchers.getIO(), CoroutineStart.DEFAULT, new SaveProfileCoroutine(profilePrefManager.getMobile(), name, email, profileActivity, null));
                    return;
                }
                return;
            case 10:
                SignupActivity signupActivity = (SignupActivity) this.owner;
                String signupName = EditTextUtils.textOf(signupActivity.etName);
                String signupMobile = EditTextUtils.textOf(signupActivity.etMobile);
                String pin = EditTextUtils.textOf(signupActivity.etPin);
                // Name, mobile and PIN are checked by length only, in that order, with one toast
                // for the first failure; e.g. a 3-character PIN fails and a 4-character one
                // passes.
                if (signupName.length() < 2) {
                    signupActivity.showToast("Enter valid name");
                } else if (signupMobile.length() != 10) {
                    signupActivity.showToast("Mobile must be 10 digits");
                } else if (pin.length() < 4) {
                    signupActivity.showToast("PIN must be at least 4 characters");
                } else {
                    signupActivity.setLoading(true);
                    PrefManager signupPrefManager = signupActivity.prefManager;
                    // The stored Firebase token is read straight from SharedPreferences, is null
                    // when none was saved, and is sent along with the registration data.
                    String firebaseToken = signupPrefManager.prefs.getString("firebase_token", null);
                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RegisterCoroutine(signupName, signupMobile, pin, firebaseToken, signupActivity, null));
                }
                return;
            case 11:
                SinglePanaBulkActivity singlePanaBulkActivity = (SinglePanaBulkActivity) this.owner;
                if (!singlePanaBulkActivity.sessionOpen) {
                    singlePanaBulkActivity.showMessage("Close session is closed. Closed at " + singlePanaBulkActivity.closedAt);
                } else {
                    singlePanaBulkActivity.session = "Close";
                    singlePanaBulkActivity.refreshList();
                    singlePanaBulkActivity.updateButtons();
                }
                return;
            default:
                // Reached by any action outside 0–11.
                SupportActivity supportActivity = (SupportActivity) this.owner;
                // A blank handle shows a toast and opens nothing.
                if (StringsKt.isBlank(supportActivity.telegramHandle)) {
                    supportActivity.showToast("Telegram not available");
                    return;
                }
                try {
                    // A full link is opened as is; a bare handle becomes a t.me link
                    String telegramUrl = StringsKt.startsWith(supportActivity.telegramHandle, "http", false) ? supportActivity.telegramHandle : "https://t.me/".concat(StringsKt.removePrefix(supportActivity.telegramHandle, "@"));
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(telegramUrl));
                    supportActivity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    supportActivity.showToast("Could not open Telegram");
                    return;
                }
        }
    }
}
