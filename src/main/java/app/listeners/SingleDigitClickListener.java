/*
 * Handles two clicks on the single-digit screen by mode: mode 0 closes the activity, and any other
 * mode validates a digit and points entry and, if both pass, launches a task on the main
 * dispatcher to add the bid. Nothing happens for the second mode while the activity's current
 * session is reported closed, not even a toast.
 */
package app.listeners;

import android.view.View;

import com.dorrerio.ui.AddDigitBidTask;
import com.dorrerio.ui.SingleDigitActivity;

import util.EditTextUtils;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public final class SingleDigitClickListener implements View.OnClickListener {
    public final SingleDigitActivity activity;
    public final int mode;

    public SingleDigitClickListener(SingleDigitActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SingleDigitActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.finish();
                break;
            default:
                if (activity.isSessionOpen(activity.session)) {
                    String digit = EditTextUtils.textOf(activity.etDigit);
                    String points = EditTextUtils.textOf(activity.etPoints);
                    String error;
                    // Checks run in order and the first failure picks the toast: empty digit, more
                    // than one character, a non-digit character, then bad points.
                    if (digit.length() == 0) {
                        error = "Please enter digit";
                    } else if (digit.length() == 1) {
                        if (Character.isDigit(digit.charAt(0))) {
                            // Points must be non-empty, pass toIntOrNull and parse to more than zero.
                            // The value passed on is parsed a second time.
                            if (points.length() != 0 && StringsKt.toIntOrNull(points) != null && Integer.parseInt(points) > 0) {
                                int pointsValue = Integer.parseInt(points);
                                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE,
                                        CoroutineStart.DEFAULT, new AddDigitBidTask(activity, pointsValue, digit, null));
                                return;
                            }
                            // Examples that reach this message are points "", "abc", "0" or "-5";
                            // "25" instead passes 25 to the task.
                            error = "Please enter valid points";
                        } else {
                            error = "Please enter a single digit (0-9)";
                        }
                    } else {
                        error = "Please enter a single digit (0-9)";
                    }
                    // Only failures reach the toast, since the success path returns right after
                    // launching.
                    activity.showToast(error);
                }
                break;
        }
    }
}
