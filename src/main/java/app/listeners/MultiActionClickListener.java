/*
 * Casts target and extra according to clickId and performs one of six actions. Case 0 validates
 * the add-funds amount and the chosen UPI app, then launches a DepositUpiLaunch coroutine in the
 * activity's lifecycle scope. Cases 1 to 4 forward a pana string or a bid id to the matching
 * screen's adapter removeListener. Any other id selects the Won tab on the winnings screen. The
 * roles of target and extra differ per case (in case 0 target is the EditText and extra the
 * activity), so each construction must match the types its case casts to.
 */
package app.listeners;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrerio.ui.AddFundsActivity;
import com.dorrerio.ui.DoublePanaBulkActivity;
import com.dorrerio.ui.MotorActivity;
import com.dorrerio.ui.PannaActivity;
import com.dorrerio.ui.SinglePanaBulkActivity;
import com.dorrerio.ui.WinningActivity;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Click handler shared by several screens; clickId selects the action. */
public final class MultiActionClickListener implements View.OnClickListener {

    public final int clickId;

    public final Object target;
    public final Object extra;
    public MultiActionClickListener(Object target, int clickId, Object extra) {
        this.clickId = clickId;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View it) {
        switch (clickId) {
            case 0:
                EditText etAmount = (EditText) target;
                AddFundsActivity addFundsActivity = (AddFundsActivity) extra;


                Intrinsics.checkNotNullParameter(addFundsActivity, "this$0");
                Editable editable = etAmount.getText();

                // A null Editable becomes an empty string, so it is reported as a missing amount.
                String trim = editable != null
                    ? StringsKt.trim((CharSequence) editable.toString()).toString()
                    : null;

                if (trim == null) trim = "";

                String msg;
                boolean isEmpty = (trim.length() == 0);

                if (isEmpty) {
                    msg = "Enter amount";
                } else {
                    Integer amtInt = StringsKt.toIntOrNull(trim);
                    // Text that is not an int (such as "1.5" or a number beyond int range), and
                    // any value of 0 or less, gives the "Enter valid amount" message.
                    boolean isValid = (amtInt != null && amtInt.intValue() > 0);

                    if (!isValid) {
                        msg = "Enter valid amount";
                    } else {
                        // lastStatus holds the code of the chosen UPI option, which
                        // UpiOptionClickListener sets. Null means no option has been picked yet.
                        String requiredStatus = addFundsActivity.lastStatus;

                        if (requiredStatus == null) {
                            msg = "Select a UPI app";
                        } else {
                            // The lifecycle scope cancels the coroutine if the activity is
                            // destroyed. Both the parsed Integer and the trimmed text are passed
                            // on.
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(addFundsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DepositUpiLaunch(addFundsActivity, amtInt, trim, null));
                            return;
                        }
                    }
                }

                // Only validation failures reach this toast, because the launch path returns
                // first.
                addFundsActivity.showToast(msg);
                return;
            case 1:
                DoublePanaBulkActivity.PanaAdapter adapter = (DoublePanaBulkActivity.PanaAdapter) target;
                String pana = (String) extra;


                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(pana, "$pana");
                adapter.removeListener.invoke(pana);
                return;
            case 2:
                MotorActivity.BidAdapter motorAdapter = (MotorActivity.BidAdapter) target;
                MotorBid bid = (MotorBid) extra;

                Intrinsics.checkNotNullParameter(motorAdapter, "this$0");
                Intrinsics.checkNotNullParameter(bid, "$bid");
                // Motor bids are removed by their id field, not by the whole record.
                motorAdapter.removeListener.invoke(bid.id);
                return;
            case 3:
                PannaActivity.PanaAdapter adapter2 = (PannaActivity.PanaAdapter) target;
                String pana2 = (String) extra;
                int i2 = PannaActivity.PanaAdapter.PanaViewHolder.defaultViewType;
                Intrinsics.checkNotNullParameter(adapter2, "this$0");
                Intrinsics.checkNotNullParameter(pana2, "$pana");
                adapter2.removeListener.invoke(pana2);
                return;
            case 4:
                SinglePanaBulkActivity.PanaAdapter bulkAdapter = (SinglePanaBulkActivity.PanaAdapter) target;
                String pana22 = (String) extra;
                Intrinsics.checkNotNullParameter(bulkAdapter, "this$0");
                Intrinsics.checkNotNullParameter(pana22, "$pana");
                bulkAdapter.removeListener.invoke(pana22);
                return;
            default:
                // Unlike the other cases, target here is the tab callback and extra is the
                // activity.
                Function2 tabClick2 = (Function2) target;
                WinningActivity winningActivity = (WinningActivity) extra;


                Intrinsics.checkNotNullParameter(tabClick2, "$tabClick");
                Intrinsics.checkNotNullParameter(winningActivity, "this$0");
                TextView textView2 = winningActivity.tabWon;
                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tabWon");
                    throw null;
                }
                // Calls the callback with the tabWon view and the label Won, the same shape
                // TabClickListener uses for the All and Lost tabs.
                tabClick2.invoke(textView2, "Won");
                return;
        }
    }
}
