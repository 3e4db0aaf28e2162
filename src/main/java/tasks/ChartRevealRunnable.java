package tasks;

import android.view.View;

import com.dorrerio.ui.ChartActivity;

/** Id 9: once the chart page is cleaned up, hides the spinner and shows the WebView. */
public final class ChartRevealRunnable implements Runnable {
    public final int id;
    public final Object target;

    public ChartRevealRunnable(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (id) {
            case 9:
                ChartActivity activity = (ChartActivity) target;
                activity.progressBar.setVisibility(View.GONE);
                activity.webView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
