/*
 * One-second countdown shared by the Jodi and Jodi bulk screens. The constructor used sets exactly
 * one of activity and jodiActivity, and timerView() picks that screen's timer view. Each tick
 * shows the whole seconds left as HH:MM:SS and colours the text. onFinish shows zero in red,
 * reports that betting has closed and finishes whichever screen owns the timer.
 */
package app.listeners;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.dorrerio.ui.JodiActivity;
import com.dorrerio.ui.JodiBulkActivity;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

// Counts down each second until Jodi betting closes
public final class JodiBulkTimer extends CountDownTimer {
    public final JodiBulkActivity activity;
    // Set instead of activity when the timer runs on the Jodi screen (timerView)
    public final JodiActivity jodiActivity;
    @Override
    public final void onFinish() {
        // Null when built for the Jodi screen, and it is only used on the path where jodiActivity
        // is null.
        JodiBulkActivity jodiBulkActivity = this.activity;
        TextView timer = timerView();
        if (timer != null) {
            timer.setText("00:00:00");
            TextView redTimer = timerView();
            if (redTimer != null) {
                redTimer.setTextColor(-769226);
                // The Jodi screen reports through showToast and the bulk screen through
                // showMessage, and both are then finished.
                if (jodiActivity != null) {
                    jodiActivity.showToast("Jodi betting is now closed!");
                    jodiActivity.finish();
                    return;
                }
                jodiBulkActivity.showMessage("Jodi betting is now closed!");
                jodiBulkActivity.finish();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
        throw null;
    }
    @Override
    public final void onTick(long millisUntilFinished) {
        // Whole seconds are taken first. For example, 3,725,400 ms gives 3,725 s, which is 1 hour
        // and 125 s left, or 2 minutes and 5 seconds, shown as 01:02:05.
        long totalSeconds = millisUntilFinished / 1000;
        long hours = totalSeconds / 3600;
        long secondsInHour = totalSeconds % 3600;
        long minutes = secondsInHour / 60;
        long seconds = secondsInHour % 60;
        JodiBulkActivity jodiBulkActivity = this.activity;
        TextView textView = timerView();
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        String format = String.format("%02d:%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)}, 3));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        textView.setText(format);
        // Red under five minutes, otherwise amber
        if (totalSeconds < 300) {
            TextView redTimer = timerView();
            if (redTimer != null) {
                redTimer.setTextColor(-769226);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
                throw null;
            }
        }
        // Reached only at 300 s or more. 299,999 ms truncates to 299 s and shows red, while
        // exactly 300,000 ms shows amber.
        TextView amberTimer = timerView();
        if (amberTimer != null) {
            amberTimer.setTextColor(-5317);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
    }
    public JodiBulkTimer(Ref.LongRef remaining, JodiBulkActivity activity) {
        // Only the LongRef's value at this moment is used, so later changes to remaining.element
        // do not affect the timer.
        super(remaining.element, 1000);
        this.activity = activity;
        this.jodiActivity = null;
    }

    public JodiBulkTimer(Ref.LongRef remaining, JodiActivity jodiActivity) {
        super(remaining.element, 1000);
        this.activity = null;
        this.jodiActivity = jodiActivity;
    }

    private TextView timerView() {
        // jodiActivity takes priority. When it is null, activity must be set or this throws
        // NullPointerException.
        return jodiActivity != null ? jodiActivity.timerView : activity.tvTimer;
    }
}
