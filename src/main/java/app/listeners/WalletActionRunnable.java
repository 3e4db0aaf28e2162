/*
 * Runs one of three wallet-screen actions chosen by mode: mode 0 staggers an entrance runnable
 * over the five wallet cards, mode 1 opens the add-funds history screen, and any other mode opens
 * the bank-details screen.
 */
package app.listeners;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.cardview.widget.CardView;

import com.dorrerio.ui.AddFundsHistoryActivity;
import com.dorrerio.ui.BankDetailsActivity;
import com.dorrerio.ui.WalletActivity;

import animation.WalletCardEntranceRunnable;

public final class WalletActionRunnable implements Runnable {
    public final WalletActivity activity;
    public final int mode;

    public WalletActionRunnable(WalletActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        WalletActivity activity = this.activity;
        switch (mode) {
            case 0:
                CardView[] cards = new CardView[] {
                        activity.cardAddFunds,
                        activity.cardWithdrawFunds,
                        activity.cardAddHistory,
                        activity.cardWithdrawHistory,
                        activity.cardBankDetails
                };
                // Each card's runnable is posted 80 ms after the previous card's
                for (int i = 0; i < cards.length; i++) {
                    // With i from 0 to 4 the delays are 0, 80, 160, 240 and 320 ms, posted on the
                    // main looper so the runnables can touch the card views.
                    new Handler(Looper.getMainLooper()).postDelayed(new WalletCardEntranceRunnable(activity, 2, cards[i]), i * 80);
                }
                break;
            case 1:
                activity.startActivity(new Intent(activity, AddFundsHistoryActivity.class));
                break;
            // Every mode other than 0 and 1 lands here.
            default:
                activity.startActivity(new Intent(activity, BankDetailsActivity.class));
                break;
        }
    }
}
