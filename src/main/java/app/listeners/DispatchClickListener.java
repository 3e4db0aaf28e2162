/*
 * Each instance carries an untyped target and extra whose runtime types depend on clickId. The
 * casts in each branch must match how the listener was built, or a ClassCastException is thrown.
 * Case 0 writes a fixed value into a UPI id field, and case 1 opens the chart screen for a game.
 * Cases 2 and 3 and the default branch forward an item to an adapter's removeListener callback.
 * Any clickId other than 0 to 3 falls into the default branch, which expects a bulk single-digit
 * bid adapter.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrerio.network.Game;
import com.dorrerio.ui.AddFundsActivity;
import com.dorrerio.ui.ChartActivity;
import com.dorrerio.ui.HomeActivity;
import com.dorrerio.ui.SPDPTPActivity;
import com.dorrerio.ui.SingleDigitActivity;
import com.dorrerio.ui.SingleDigitBulkActivity;

import kotlin.jvm.internal.Intrinsics;

/** Click handler shared by several screens; clickId selects the action. */
public final class DispatchClickListener implements View.OnClickListener {

    public final int clickId;

    public final Object target;
    public final Object extra;
    public DispatchClickListener(Object target, int clickId, Object extra) {
        this.clickId = clickId;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View it) {
        switch (clickId) {
            case 0:
                EditText tvUpiId = (EditText) target;
                String value = (String) extra;

                // Throws if the captured value is null, before anything is written into the field.
                Intrinsics.checkNotNullParameter(value, "$value");
                tvUpiId.setText(value);
                return;
            case 1:
                HomeActivity homeActivity = (HomeActivity) target;
                Game game = (Game) extra;


                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                Intrinsics.checkNotNullParameter(game, "$game");

                String chartUrl = game.getChartUrl();
                // A null chart URL is treated as empty, so both a missing and a blank URL lead to
                // the toast instead of opening ChartActivity.
                if (chartUrl == null) chartUrl = "";

                boolean isEmpty = chartUrl.length() == 0;
                if (isEmpty) {
                    Toast.makeText(homeActivity, "Chart not available for this game", Toast.LENGTH_SHORT).show();
                } else {
                    // The game name and URL travel as intent extras under the keys game_name and
                    // chart_url. Renaming a key changes what the started activity receives.
                    Intent intent = new Intent(homeActivity, ChartActivity.class);
                    intent.putExtra("game_name", game.getGameName());
                    intent.putExtra("chart_url", chartUrl);
                    homeActivity.startActivity(intent);
                }
                return;
            case 2:
                SPDPTPActivity.PanaAdapter panaAdapter = (SPDPTPActivity.PanaAdapter) target;
                PanaWithType panaWithType = (PanaWithType) extra;
                Intrinsics.checkNotNullParameter(panaAdapter, "this$0");
                Intrinsics.checkNotNullParameter(panaWithType, "$panaWithType");
                // The whole PanaWithType is passed to the callback, not just its pana string, so
                // the type travels with it.
                panaAdapter.removeListener.invoke(panaWithType);
                return;
            case 3:
                SingleDigitActivity.BidAdapter bidAdapter = (SingleDigitActivity.BidAdapter) target;
                BidRecord bid = (BidRecord) extra;
                int i2 = SingleDigitActivity.BidAdapter.BidViewHolder.defaultViewType;
                Intrinsics.checkNotNullParameter(bidAdapter, "this$0");
                Intrinsics.checkNotNullParameter(bid, "$bid");
                // Only the bid's id is passed, so this adapter's removal is keyed by id rather
                // than by the record.
                bidAdapter.removeListener.invoke(bid.bidId);
                return;
            default:
                SingleDigitBulkActivity.BidAdapter bulkBidAdapter = (SingleDigitBulkActivity.BidAdapter) target;
                BidRecord bid2 = (BidRecord) extra;
                int i3 = SingleDigitBulkActivity.BidAdapter.BidViewHolder.defaultViewType;
                Intrinsics.checkNotNullParameter(bulkBidAdapter, "this$0");
                Intrinsics.checkNotNullParameter(bid2, "$bid");
                // Same as case 3, but it goes to the bulk screen's adapter instead of the
                // single-digit screen's.
                bulkBidAdapter.removeListener.invoke(bid2.bidId);
                return;
        }
    }
}
