/*
 * Lets one listener class serve both a plain close button and one that also leaves the withdraw
 * screen, depending on the flag passed in.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.dorrerio.ui.WithdrawFundsActivity;

import kotlin.jvm.internal.Intrinsics;

// Dismisses the dialog and, if asked, closes the screen too
public final class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;
    public final boolean finishOnDismiss;
    public final WithdrawFundsActivity activity;
    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        WithdrawFundsActivity withdrawActivity = this.activity;
        // Both checks throw NullPointerException on a null field before anything is dismissed.
        Intrinsics.checkNotNullParameter(withdrawActivity, "this$0");
        // The dialog is dismissed before finish(), so it is closed while its activity is still
        // running.
        dialog.dismiss();
        if (finishOnDismiss) {
            withdrawActivity.finish();
        }
    }
    public DialogDismissListener(Dialog dialog, boolean finishOnDismiss, WithdrawFundsActivity activity) {
        this.dialog = dialog;
        this.finishOnDismiss = finishOnDismiss;
        this.activity = activity;
    }
}
