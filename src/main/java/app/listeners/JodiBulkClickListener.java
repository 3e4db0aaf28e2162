/*
 * Handles the bulk jodi screen's two buttons: clickId 0 closes the activity, and any other id
 * validates the form and submits all selected jodis. Validation runs in a fixed order: at least
 * one jodi, then non-blank positive integer points, then a non-blank stored mobile number. The
 * first failure becomes the one message shown. On success, the submit button is disabled and
 * relabelled, then a SubmitBidsJob is launched in a coroutine scope on the IO dispatcher. This
 * listener does not re-enable the button.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrerio.ui.JodiBulkActivity;

import java.util.ArrayList;

import app.utils.PrefManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import util.EditTextUtils;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public final class JodiBulkClickListener implements View.OnClickListener {

    public final int clickId;

    public final JodiBulkActivity activity;
    public JodiBulkClickListener(JodiBulkActivity activity, int clickId) {
        this.clickId = clickId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        switch (clickId){
            case 0:
                int defaultValue = JodiBulkActivity.defaultValue;

                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                return;
            default:
                int defaultValue2 = JodiBulkActivity.defaultValue;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ArrayList jodis = activity.jodis;

                String msg;
                // An empty jodis list stops validation here, before any view or preference is
                // read.
                boolean isEmptyJodis = (jodis.isEmpty());

                if (isEmptyJodis) {
                    msg = "Please add at least one Jodi";
                } else {
                    EditText etPointsView = activity.etPoints;
                    if (etPointsView == null) {
                        // Throws when etPoints has not been assigned yet. The throw null after it
                        // is never reached, because the call before it always throws.
                        Intrinsics.throwUninitializedPropertyAccessException("etPoints");
                        throw null;
                    }

                    String trimmedPoints = EditTextUtils.textOf(etPointsView);

                    boolean isBlankPoints = trimmedPoints.length() == 0;
                    if (isBlankPoints) {
                        msg = "Please enter valid points";
                    } else {
                        // toIntOrNull guards parseInt, so text that is not an int (such as "12a"
                        // or a value beyond int range) is rejected without an exception. Zero and
                        // negative values fail the > 0 test.
                        boolean pointsValid = StringsKt.toIntOrNull(trimmedPoints) != null && Integer.parseInt(trimmedPoints) > 0;
                        if (!pointsValid) {
                            msg = "Please enter valid points";
                        } else {
                            PrefManager prefManager = activity.prefManager;
                            if (prefManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                                throw null;
                            }
                            String mobileNo = prefManager.getUserMobile();
                            // The mobile number is trimmed, so a null or whitespace-only value
                            // counts as missing.
                            String trimmedMobile = mobileNo != null ? StringsKt.trim((CharSequence) mobileNo).toString() : null;

                            boolean isBlankMobile = trimmedMobile == null || trimmedMobile.length() == 0;
                            if (isBlankMobile) {
                                msg = "Missing user mobile, please re-login";
                            } else {
                                int pointsValue = Integer.parseInt(trimmedPoints);
                                // Widened to long before multiplying, so the total of jodi count
                                // times points cannot overflow int. Example: 100 jodis at 50
                                // points gives 5000.
                                long totalAmount = (long) jodis.size() * pointsValue;

                                View btnSubmitView = activity.btnSubmit;
                                if (btnSubmitView == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                                    throw null;
                                }
                                // Disabling the button before the launch stops a second tap from
                                // starting another submission while the job runs.
                                btnSubmitView.setEnabled(false);
                                TextView submitText = activity.btnSubmit;
                                if (submitText == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                                    throw null;
                                }
                                submitText.setText("Submitting...");

                                // A fresh scope on Dispatchers.IO is created for each submission,
                                // not tied to the activity's lifecycle. The job receives the
                                // trimmed mobile number, the total amount, the activity and the
                                // per-jodi points.
                                BuildersKt.launch(
                                    CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()),
                                    EmptyCoroutineContext.INSTANCE,
                                    CoroutineStart.DEFAULT,
                                    new SubmitBidsJob(trimmedMobile, totalAmount, activity, pointsValue, null));

                                return;
                            }
                        }
                    }
                }

                // Reached only on a validation failure, because the success path returns after the
                // launch.
                activity.showMessage(msg);
                return;
        }
    }
}
