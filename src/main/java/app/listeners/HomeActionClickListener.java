/*
 * Handles two home-screen buttons by action. Action 0 opens AddFundsActivity marked as coming from
 * home. Any other value opens the configured Telegram link in a viewer app, and falls back to a
 * toast when that is not possible.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.dorrerio.ui.AddFundsActivity;
import com.dorrerio.ui.HomeActivity;
import kotlin.text.StringsKt;

public final class HomeActionClickListener implements View.OnClickListener {
    public final int action;
    public final HomeActivity activity;

    @Override
    public final void onClick(View view) {
        int action = this.action;
        HomeActivity homeActivity = this.activity;
        switch (action) {
            case 0:
                Intent intent = new Intent(homeActivity, AddFundsActivity.class);
                intent.putExtra("from_home", true);
                homeActivity.startActivity(intent);
                return;
            default:
                String message = "Telegram support not available";
                // A blank telegramLink, including one of whitespace only, skips the attempt and
                // shows "Telegram support not available".
                if (!StringsKt.isBlank(homeActivity.telegramLink)) {
                    try {
                        // Plain usernames are turned into a t.me link
                        String link = StringsKt.startsWith(homeActivity.telegramLink, "http", false) ? homeActivity.telegramLink : "https://t.me/" + homeActivity.telegramLink;
                        homeActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(link)));
                        return;
                    } catch (Exception e) {
                        message = "Could not open Telegram";
                    }
                }
                Toast.makeText(homeActivity, message, Toast.LENGTH_SHORT).show();
                return;
        }
    }

    public HomeActionClickListener(HomeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
