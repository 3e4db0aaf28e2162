/*
 * Routes one click to one of six behaviours chosen by action, casting target and argument to
 * whatever that branch needs. Action 0 dismisses a dialog and closes the home screen's task stack.
 * Actions 1 to 3 hand a bid id or jodi string to an adapter's removal callback, and 4 fires a
 * tab-click function with WinningActivity's pending tab. Any other value validates the withdraw
 * form in a fixed order and launches the submission only when every check passes; otherwise it
 * shows one message and stops.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrerio.ui.HomeActivity;
import com.dorrerio.ui.JodiActivity;
import com.dorrerio.ui.JodiBulkActivity;
import com.dorrerio.ui.PannaActivity;
import com.dorrerio.ui.WinningActivity;
import com.dorrerio.ui.WithdrawFundsActivity;

import app.utils.PrefManager;
import models.BidRow;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DialogActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch: values 0 to 4 each have their own case, and every other value falls to
     * the withdraw branch.
     */
    public final int action;
    /**
     * The receiver of the action, cast per branch, so a mismatched type throws ClassCastException
     * on click.
     */
    public final Object target;
    public final Object argument;

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object argument = this.argument;
        Object target = this.target;
        switch (action) {
            case 0:
                Dialog dialog = (Dialog) target;
                Activity homeActivity = (HomeActivity) argument;
                dialog.dismiss();
                // finishAffinity closes this activity and every activity below it in the task that
                // shares its affinity.
                homeActivity.finishAffinity();
                return;
            case 1:
                JodiActivity.BidsAdapter jodiAdapter = (JodiActivity.BidsAdapter) target;
                JodiBid jodiBid = (JodiBid) argument;
                // Only the bid id is passed to the removal callback, not the whole bid.
                jodiAdapter.remover.invoke(jodiBid.bidId);
                return;
            case 2:
                JodiBulkActivity.JodiAdapter bulkAdapter = (JodiBulkActivity.JodiAdapter) target;
                String jodi = (String) argument;
                // Bulk jodi rows are removed by their jodi string rather than by a bid id.
                bulkAdapter.onRemove.invoke(jodi);
                return;
            case 3:
                PannaActivity.BidAdapter pannaAdapter = (PannaActivity.BidAdapter) target;
                BidRow pannaBid = (BidRow) argument;
                pannaAdapter.onRemove.invoke(pannaBid.bidId);
                return;
            case 4:
                Function2 tabClick = (Function2) target;
                WinningActivity winningActivity = (WinningActivity) argument;
                TextView tabPending = winningActivity.tabPending;
                if (tabPending == null) {
                    // tabPending is a Kotlin lateinit property, so reaching it before assignment
                    // throws UninitializedPropertyAccessException here instead of passing null on.
                    Intrinsics.throwUninitializedPropertyAccessException("tabPending");
                    throw null;
                }
                tabClick.invoke(tabPending, "Bid Placed");
                return;
            default:
                EditText amountInput = (EditText) target;
                WithdrawFundsActivity withdrawActivity = (WithdrawFundsActivity) argument;
                Editable amountText = amountInput.getText();
                String rawAmount;
                String amount;
                if (amountText != null && (rawAmount = amountText.toString()) != null) {
                    // Input is trimmed and a null Editable becomes "", so "  500 " becomes "500"
                    // and a blank field fails the empty check below.
                    amount = StringsKt.trim((CharSequence) rawAmount).toString();
                } else {
                    amount = null;
                }
                if (amount == null) {
                    amount = "";
                }
                // The amount is checked before the payment details, so a form with both fields
                // empty reports only the missing amount.
                if (amount.length() == 0) {
                    withdrawActivity.showToast("Enter withdraw amount");
                    return;
                }
                EditText etPaymentDetails = withdrawActivity.etPaymentDetails;
                if (etPaymentDetails == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etPaymentDetails");
                    throw null;
                }
                Editable detailsText = etPaymentDetails.getText();
                String rawDetails;
                String paymentDetails;
                if (detailsText != null && (rawDetails = detailsText.toString()) != null) {
                    paymentDetails = StringsKt.trim((CharSequence) rawDetails).toString();
                } else {
                    paymentDetails = null;
                }
                if (paymentDetails == null) {
                    paymentDetails = "";
                }
                String message;
                if (paymentDetails.length() == 0) {
                    // The prompt depends on paymentMethod: "bank" asks for bank details, and any
                    // other value asks for a UPI ID or phone number.
                    if (Intrinsics.areEqual(withdrawActivity.paymentMethod, "bank")) {
                        message = "Please add bank details first";
                    } else {
                        message = "Enter UPI ID or Phone Number";
                    }
                    withdrawActivity.showToast(message);
                    return;
                } else if (!withdrawActivity.withdrawAllowed) {
                    withdrawActivity.showResult("Not Available", "Withdrawals are not available today. Please try another day.", "0", false);
                    return;
                } else {
                    // toIntOrNull yields null for text such as "12a" or a value past Int range,
                    // and the > 0 test also rejects "0" and "-50"; all of these end in "Enter a
                    // valid amount".
                    Integer amountValue = StringsKt.toIntOrNull(amount);
                    if (amountValue != null && amountValue.intValue() > 0) {
                        PrefManager prefManager = withdrawActivity.prefManager;
                        if (prefManager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                            throw null;
                        }
                        String mobile = prefManager.getUserMobile();
                        if (mobile != null) {
                            // The coroutine runs in the activity's lifecycleScope, so it is
                            // cancelled if the activity is destroyed; it receives both the parsed
                            // amount and its trimmed text.
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(withdrawActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubmitWithdrawCoroutine(withdrawActivity, amountValue, amount, mobile, paymentDetails, null));
                            return;
                        }
                        message = "User not logged in";
                    } else {
                        message = "Enter a valid amount";
                    }
                    withdrawActivity.showToast(message);
                    return;
                }
        }
    }

    /**
     * Arguments come in the order target, action, argument, which differs from the field order.
     */
    public DialogActionClickListener(Object target, int action, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }
}
