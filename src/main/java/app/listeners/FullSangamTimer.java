package app.listeners;

import android.os.CountDownTimer;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrerio.ui.FullSangamActivity;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

// Counts down each second until the open session closes
public final class FullSangamTimer extends CountDownTimer {
    /**
     * Ticks every 1000 ms from the duration given to the constructor.
     */
    public final FullSangamActivity activity;
    @Override
    public final void onFinish() {
        // The last tick may not land on zero, so "00:00:00" is written here. The long toast
        // (length 1) is shown before the screen closes.
        FullSangamActivity fullSangamActivity = this.activity;
        TextView view = fullSangamActivity.tvTimer;
        if (view != null) {
            view.setText("00:00:00");
            TextView view2 = fullSangamActivity.tvTimer;
            if (view2 != null) {
                // -769226 is ARGB 0xFFF44336, the same red used for the last five minutes.
                view2.setTextColor(-769226);
                Toast.makeText(fullSangamActivity, "Open session closed! Full Sangam is no longer available.", 1).show();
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
    public final void onTick(long j) {
        // Works in milliseconds, e.g. 3,725,000 ms gives 1 h, 2 min and 5 s, shown as "01:02:05".
        // Hours are not capped, so %02d prints more digits past 99.
        long j2 = j / 3600000;
        long j3 = j % 3600000;
        long j4 = j3 / 60000;
        long j5 = (j3 % 60000) / 1000;
        FullSangamActivity fullSangamActivity = this.activity;
        TextView textView = fullSangamActivity.tvTimer;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
        String format = String.format("%02d:%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(j2), Long.valueOf(j4), Long.valueOf(j5)}, 3));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        textView.setText(format);
        // Red under five minutes, otherwise amber
        if (j < 300000) {
            TextView view2 = fullSangamActivity.tvTimer;
            if (view2 != null) {
                view2.setTextColor(-769226);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
                throw null;
            }
        }
        TextView view3 = fullSangamActivity.tvTimer;
        if (view3 != null) {
            view3.setTextColor(-5317);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvTimer");
            throw null;
        }
    }
    public FullSangamTimer(long j, FullSangamActivity fullSangamActivity) {
        super(j, 1000);
        this.activity = fullSangamActivity;
    }
}
