package common;

import android.content.Intent;

import com.dorrerio.ui.AddFundsActivity;
import com.dorrerio.ui.WalletActivity;
import com.dorrerio.ui.WithdrawHistoryActivity;

/** Id 4: refreshes the Add Funds live count, which posts this again. Id 7: opens the withdraw history from the wallet. */
public final class DelayedAction implements Runnable {
    public final int id;
    public final Object target;

    public DelayedAction(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (id) {
            case 4:
                ((AddFundsActivity) target).updateLiveCount();
                break;
            case 7:
                WalletActivity wallet = (WalletActivity) target;
                wallet.startActivity(new Intent(wallet, WithdrawHistoryActivity.class));
                break;
        }
    }
}
