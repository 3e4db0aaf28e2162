/*
 * Handles two home-screen controls by action: 0 switches the game list to the Starline tab, and
 * any other value opens a WhatsApp chat with the support number and a preset greeting. When the
 * chat cannot be opened, it falls back to a toast.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.dorrerio.ui.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.regex.Pattern;
import kotlin.text.StringsKt;

public final class WhatsAppClickListener implements View.OnClickListener {
    public final int action;
    public final HomeActivity activity;

    @Override
    public final void onClick(View view) {
        int action = this.action;
        HomeActivity homeActivity = this.activity;
        switch (action) {
            case 0:
                // Tapping the tab that is already selected does nothing, which avoids a repeated
                // list refresh.
                if (!Intrinsics.areEqual(homeActivity.selectedTab, "Starline")) {
                    homeActivity.selectedTab = "Starline";
                    homeActivity.updateTabSelection();
                    homeActivity.refreshGameList();
                    return;
                }
                return;
            default:
                String message = "WhatsApp support not available";
                // A blank number skips the attempt and shows "WhatsApp support not available".
                if (!StringsKt.isBlank(homeActivity.whatsappNumber)) {
                    try {
                        String number = homeActivity.whatsappNumber;
                        Pattern compile = Pattern.compile("[^0-9]");
                        // Every non-digit is stripped, so "+12 345-678" becomes "12345678" in the
                        // wa.me path.
                        String digits = compile.matcher(number).replaceAll("");
                        String url = "https://wa.me/" + digits + "?text=Hello, I need help with the app";
                        // If no app can open the link, startActivity throws and the catch shows
                        // "Could not open WhatsApp".
                        homeActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        return;
                    } catch (Exception e) {
                        message = "Could not open WhatsApp";
                    }
                }
                Toast.makeText(homeActivity, message, Toast.LENGTH_SHORT).show();
                return;
        }
    }

    public WhatsAppClickListener(HomeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
