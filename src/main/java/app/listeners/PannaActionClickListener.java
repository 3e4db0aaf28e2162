/*
 * Handles the panna screen's buttons: clickId 0 finishes the activity, and any other id validates
 * a pana and its points, then adds a bid. The add path first requires isSessionValid for the
 * current session. It then reads both fields, checks that the pana is three digits and belongs to
 * validPanas, and checks that the points are a positive int. Finally it launches
 * PannaAddBidCoroutine in a scope on the main dispatcher. The checks run in a fixed order, and
 * only the first failure is shown through showMessage.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;

import com.dorrerio.ui.PannaActivity;
import com.dorrerio.ui.PannaAddBidCoroutine;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import util.EditTextUtils;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public final class PannaActionClickListener implements View.OnClickListener {

    public final int clickId;

    public final PannaActivity activity;
    public PannaActionClickListener(PannaActivity activity, int clickId) {
        this.clickId = clickId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        switch (clickId){
            case 0:
                Set<String> DefaultPannaActivity = PannaActivity.panaSet;

                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                return;
            default:
                Set<String> DefaultPannaActivity2 = PannaActivity.panaSet;

                Intrinsics.checkNotNullParameter(activity, "this$0");
                boolean isAuthenticated = (activity.isSessionValid(activity.session));

                // When isSessionValid is false, nothing happens: no message and no bid.
                if (isAuthenticated) {
                    EditText etPanaView = activity.etPana;
                    if (etPanaView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etPana");
                        throw null;
                    }

                    String trimmedPana = EditTextUtils.textOf(etPanaView);

                    EditText etPointsView = activity.etPoints;
                    if (etPointsView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etPoints");
                        throw null;
                    }

                    String trimmedPoints = EditTextUtils.textOf(etPointsView);

                    String msg;
                    // Length is checked before the characters, so an empty entry gets its own
                    // message.
                    if (trimmedPana.length() == 0) {
                        msg = "Please enter Pana";
                    } else if (trimmedPana.length() != 3) {
                        msg = "Please enter valid 3-digit Pana";
                    } else {
                        boolean isDigitOnly = true;
                        int idx = 0;
                        int n = trimmedPana.length();
                        // Scans for any non-digit: "12a" fails at index 2, while "123" passes.
                        while (idx < n) {
                            char d = trimmedPana.charAt(idx);
                            // Character.isDigit also accepts non-ASCII Unicode digits, so only the
                            // later validPanas lookup limits the entry to the listed panas.
                            if (!Character.isDigit(d)) {
                                isDigitOnly = false;
                                break;
                            }
                            idx++;
                        }

                        if (!isDigitOnly) {
                            msg = "Please enter valid 3-digit Pana";
                        } else {
                            Set<String> validPanaSet = activity.validPanas;
                            if (validPanaSet == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("validPanas");
                                throw null;
                            }
                            // Membership is tested only after the format checks pass, so
                            // validPanas is only ever queried with three-character digit strings.
                            boolean containsPana = validPanaSet.contains(trimmedPana);

                            if (!containsPana) {
                                String typeLabel;
                                // panaType only picks the label used in the error message. Values
                                // other than 3, 4 and 5 fall back to the plain label Pana.
                                switch (activity.panaType) {
                                    case 3:
                                        typeLabel = "Single Pana";
                                        break;
                                    case 4:
                                        typeLabel = "Double Pana";
                                        break;
                                    case 5:
                                        typeLabel = "Triple Pana";
                                        break;
                                    default:
                                        typeLabel = "Pana";
                                        break;
                                }
                                // Example: the entry 112 with panaType 3 gives "'112' is not a
                                // valid Single Pana. Please select from suggestions."
                                msg = "'" + trimmedPana + "' is not a valid " + typeLabel + ". Please select from suggestions.";
                            } else {
                                boolean isBlankPoints = trimmedPoints.length() == 0;
                                if (isBlankPoints) {
                                    msg = "Please enter valid points";
                                } else {
                                    // parseInt is reached only when toIntOrNull returns non-null. A value of
                                    // 0 or less is rejected.
                                    boolean pointsValid = StringsKt.toIntOrNull(trimmedPoints) != null && Integer.parseInt(trimmedPoints) > 0;
                                    if (!pointsValid) {
                                        msg = "Please enter valid points";
                                    } else {
                                        // This second parse cannot throw, because toIntOrNull
                                        // above already succeeded on the same text.
                                        int pointsValue = Integer.parseInt(trimmedPoints);
                                        String panaValue = trimmedPana;

                                        // A new scope on the main dispatcher is created for each
                                        // bid and is not tied to the activity's lifecycle. It
                                        // receives the activity, the points and the validated
                                        // pana.
                                        BuildersKt.launch(
                                            CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()),
                                            EmptyCoroutineContext.INSTANCE,
                                            CoroutineStart.DEFAULT,
                                            new PannaAddBidCoroutine(activity, pointsValue, panaValue, null));

                                        return;

                                    }
                                }
                            }
                        }
                    }

                    // Reached only when the session is valid and a check has failed. The launch
                    // path returns before this line.
                    activity.showMessage(msg);
                }
                return;
        }
    }
}
