/*
 * Click listener whose behaviour depends on actionId: 0 opens a game from the home screen, and any
 * other value selects the UPI payment option on the withdraw screen. The three stored objects are
 * untyped and are cast in onClick according to the action, so the caller must pass them in the
 * order and types that branch expects, or a ClassCastException follows.
 */
package app.listeners;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dorrerio.network.Game;
import com.dorrerio.ui.GamePlayActivity;
import com.dorrerio.ui.HomeActivity;
import com.dorrerio.ui.WithdrawFundsActivity;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public final class HomeOptionClickListener implements View.OnClickListener {
    public final int actionId;
    /**
     * For action 0 these hold the SessionState, the HomeActivity and the Game; for any other
     * action they hold the WithdrawFundsActivity, the MaterialCardView and the option List.
     */
    public final Object first;
    public final KeyEvent.Callback second;
    public final Object third;

    public HomeOptionClickListener(Object obj, KeyEvent.Callback callback, Object obj2, int i) {
        this.actionId = i;
        this.first = obj;
        this.second = callback;
        this.third = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.actionId;
        Object obj = this.third;
        KeyEvent.Callback obj2 = this.second;
        Object obj3 = this.first;
        switch (i) {
            case 0:
                SessionState actualMarketState = (SessionState) obj3;
                HomeActivity activity = (HomeActivity) obj2;
                Game game = (Game) obj;
                // A closed market stops here with a short toast. CloseSessionOnly still opens
                // GamePlayActivity but sets close_session_only to true, and every other state sets
                // it to false.
                if (actualMarketState == SessionState.Closed) {
                    Toast.makeText(activity, "Market is currently closed", Toast.LENGTH_SHORT).show();
                } else {
                    boolean closeSessionOnly = actualMarketState == SessionState.CloseSessionOnly;
                    Intent intent = new Intent(activity, GamePlayActivity.class);
                    intent.putExtra("game_id", game.getId());
                    intent.putExtra("game_name", game.getGameName());
                    intent.putExtra("open_time", game.getOpenTime());
                    intent.putExtra("close_time", game.getCloseTime());
                    intent.putExtra("close_session_only", closeSessionOnly);
                    activity.startActivity(intent);
                }
                return;
            default:
                ((WithdrawFundsActivity) obj3).selectPaymentOption((MaterialCardView) obj2, (List) obj, "upi");
                return;
        }
    }
}
