package app.listeners;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.dorrerio.ui.ChartActivity;

import tasks.ChartRevealRunnable;

/**
 * The script's result value is ignored. The follow-up is ChartRevealRunnable action 9, posted to
 * the main looper with a 150 ms delay.
 */
public final class ChartScriptCallback implements ValueCallback<String> {
    public final ChartActivity chartActivity;

    public ChartScriptCallback(ChartActivity chartActivity) {
        this.chartActivity = chartActivity;
    }

    @Override
    public final void onReceiveValue(String result) {
        new Handler(Looper.getMainLooper()).postDelayed(new ChartRevealRunnable(9, this.chartActivity), 150L);
    }
}
