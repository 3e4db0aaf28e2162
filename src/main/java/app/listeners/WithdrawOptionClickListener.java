/*
 * Click listener that marks one withdraw payment option card as selected among allCards. It passes
 * a fixed option key to the activity: phonepe for mode 0 and bank for any other mode. The card,
 * the list and the mode are all fixed at construction.
 */
package app.listeners;

import android.view.View;

import com.dorrerio.ui.WithdrawFundsActivity;
import com.google.android.material.card.MaterialCardView;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/** Selects the PhonePe option in mode 0 and the bank option otherwise. */
public final class WithdrawOptionClickListener implements View.OnClickListener {

  public final int mode;
  public final WithdrawFundsActivity activity;
  /**
   * The card this listener belongs to; it is handed to selectPaymentOption together with the full
   * card list.
   */
  public final MaterialCardView optionCard;
  public final List allCards;

  @Override
  public final void onClick(View v) {
    switch (this.mode) {
      case 0:
        {
          WithdrawFundsActivity withdrawFundsActivity = activity;
          Intrinsics.checkNotNullParameter(withdrawFundsActivity, "this$0");
          // Throws before the selection if allCards is null; optionCard is not checked here.
          Intrinsics.checkNotNullParameter(allCards, "$allCards");
          withdrawFundsActivity.selectPaymentOption(optionCard, allCards, "phonepe");
          break;
        }

      default:
        {
          WithdrawFundsActivity withdrawFundsActivity = activity;
          Intrinsics.checkNotNullParameter(withdrawFundsActivity, "this$0");
          Intrinsics.checkNotNullParameter(allCards, "$allCards");
          withdrawFundsActivity.selectPaymentOption(optionCard, allCards, "bank");
          break;
        }
    }
  }

  public WithdrawOptionClickListener(WithdrawFundsActivity activity, MaterialCardView optionCard, List allCards, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.optionCard = optionCard;
    this.allCards = allCards;
  }
}
