/*
 * One-second CountDownTimer for the full-sangam screen. Each tick splits the remaining
 * milliseconds into hours, minutes and seconds, writes them as HH:MM:SS into the activity's
 * tvTimer and colours the text by how near the deadline is. When the count ends it shows zero in
 * red, shows a toast and finishes the activity. Every callback reads tvTimer, and if that late-set
 * view is unset the callback throws UninitializedPropertyAccessException.
 */
package app.listeners;

import android.os.CountDownTimer;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrerio.ui.FullSangamActivity;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

// Counts down each second until the open session closes
public final class FullSangamTimer extends CountDownTimer {
    public final FullSangamActivity activity;
    @Override
    public final void onFinish() {
        // The last tick may not land on zero, so "00:00:00" is written here. The long toast
        // is shown before the screen closes.
        FullSangamActivity fullSangamActivity = this.activity;
        TextView timer = fullSangamActivity.tvTimer;
        if (timer != null) {
            timer.setText("00:00:00");
            TextView redTimer = fullSangamActivity.tvTimer;
            if (redTimer != null) {
                redTimer.setTextColor(-769226);
                Toast.makeText(fullSangamActivity, "Open session closed! Full Sangam is no longer available.", Toast.LENGTH_LONG).show();
                fullSangamActivity.finish();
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
        // Worked example: 3,725,400 ms gives 1 hour and 125,400 ms left in the hour, which is 2
        // minutes and 5 seconds, shown as 01:02:05. Leftover milliseconds are dropped, not
        // rounded.
        long hours = millisUntilFinished / 3600000;
        long millisInHour = millisUntilFinished % 3600000;
        long minutes = millisInHour / 60000;
        long seconds = (millisInHour % 60000) / 1000;
        FullSangamActivity fullSangamActivity = this.activity;
        TextView textView = fullSangamActivity.tvTimer;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        String format = String.format("%02d:%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)}, 3));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        textView.setText(format);
        // Red under five minutes, otherwise amber
        if (millisUntilFinished < 300000) {
            TextView redTimer = fullSangamActivity.tvTimer;
            if (redTimer != null) {
                redTimer.setTextColor(-769226);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
                throw null;
            }
        }
        // Reached only at 300,000 ms or more, so exactly five minutes left still shows amber.
        TextView amberTimer = fullSangamActivity.tvTimer;
        if (amberTimer != null) {
            amberTimer.setTextColor(-5317);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
    }
    public FullSangamTimer(long millisInFuture, FullSangamActivity fullSangamActivity) {
        // Ticks every 1000 ms, and the countdown length is fixed here at construction.
        super(millisInFuture, 1000);
        this.activity = fullSangamActivity;
    }
}
