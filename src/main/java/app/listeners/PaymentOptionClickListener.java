/*
 * Click handler for one payout card on the withdraw screen. It hands selectPaymentOption its own
 * card, the list of all option cards and a fixed option key.
 */
package app.listeners;

import android.view.View;

import com.dorrerio.ui.WithdrawFundsActivity;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

// Selects the Paytm payout option
public final class PaymentOptionClickListener implements View.OnClickListener {
    public final WithdrawFundsActivity activity;
    public final MaterialCardView card;
    public final List allCards;
    @Override
    public final void onClick(View view) {
        WithdrawFundsActivity withdrawActivity = this.activity;
        Intrinsics.checkNotNullParameter(withdrawActivity, "this$0");
        List list = this.allCards;
        // Both checks throw NullPointerException on a null field before any selection is made.
        Intrinsics.checkNotNullParameter(list, "$allCards");
        MaterialCardView optionPaytm = this.card;
        Intrinsics.checkNotNullExpressionValue(optionPaytm, "optionPaytm");
        // The option key is a constant, so this listener fits only the card for that one option.
        withdrawActivity.selectPaymentOption(optionPaytm, list, "paytm");
    }
    public PaymentOptionClickListener(WithdrawFundsActivity activity, MaterialCardView card, List allCards) {
        this.activity = activity;
        this.card = card;
        this.allCards = allCards;
    }
}
