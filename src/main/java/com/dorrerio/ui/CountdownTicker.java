/*
 * Counts down to the current session's cutoff for SPDPTPActivity, ticking once a second and
 * writing hh:mm:ss into its timer view. When the count ends it marks that session closed on the
 * host, then either switches to the close session and restarts the timer, or ends the activity.
 */
package com.dorrerio.ui;

import android.os.CountDownTimer;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class CountdownTicker extends CountDownTimer {
    public final SPDPTPActivity host;

    @Override public void onTick(long millisUntilFinished) {
        // Whole seconds are split into hours, minutes and seconds. For example, 3725000 ms is 3725
        // s, which gives 1, 2 and 5 and the text 01:02:05.
        long hours = (millisUntilFinished / 1000) / 3600;
        long minutes = ((millisUntilFinished / 1000) % 3600) / 60;
        long seconds = (millisUntilFinished / 1000) % 60;
        host.tvTimer.setText(String.format("%02d:%02d:%02d", Arrays.copyOf(new Object[]{hours, minutes, seconds}, 3)));
        // With under 300 s left, the text takes the same warning colour that onFinish uses.
        if ((millisUntilFinished / 1000) < 300) { host.tvTimer.setTextColor(0xFFF44336); }
        else { host.tvTimer.setTextColor(0xFFFFEB3B); }
    }

    @Override public void onFinish() {
        host.tvTimer.setText("00:00:00");
        host.tvTimer.setTextColor(0xFFF44336);
        if (Intrinsics.areEqual(host.sessionMode, "Open")) {
            host.openSessionAvailable = false;
            // The open session is over, so the screen carries on only if the close cutoff has not
            // yet passed.
            if (host.closeSessionAvailable) {
                host.sessionMode = "Close";
                host.updateSessionButtons();
                // startTimer reads sessionMode, so the mode must be switched before this call.
                host.startTimer();
                host.showToast("Open session closed! Switched to Close session.");
            } else {
                host.showToast("Market is now fully closed!");
                host.finish();
            }
        } else {
            host.closeSessionAvailable = false;
            host.showToast("Close session closed! Market is now fully closed.");
            host.finish();
        }
    }

    public CountdownTicker(Ref.LongRef millisRef, SPDPTPActivity activity) {
        // Fires every 1000 ms for the total held in the ref. SPDPTPActivity.startTimer only builds
        // a ticker when that total is above zero.
        super(millisRef.element, 1000L);
        this.host = activity;
    }
}
