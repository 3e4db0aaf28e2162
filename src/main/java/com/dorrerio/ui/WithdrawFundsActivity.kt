/*
 * Collects a withdraw request inside the BasePageActivity template: the amount, one of four payout
 * cards, and payout details. Each card has its own listener, and selectPaymentOption handles the
 * highlight, records the method and switches the details field between editable input and the
 * saved bank details. On create, UPI is chosen and withdraw limits load on the main dispatcher.
 * Bank details are fetched on IO only when a mobile is stored. showResult shows the outcome in a
 * dialog that can only be closed with its button.
 */
package com.dorrerio.ui

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.listeners.BasePageActivity
import app.listeners.DialogActionClickListener
import app.listeners.DialogDismissListener
import app.listeners.HomeOptionClickListener
import app.listeners.PaymentOptionClickListener
import app.listeners.WithdrawOptionClickListener
import app.listeners.fetchBankDetails
import app.listeners.loadWithdrawLimits
import app.utils.PrefManager
import app.utils.SettingsManager
import com.dorrerio.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Withdraw request: amount, payout method chosen by card, and the payout details. */
class WithdrawFundsActivity : BasePageActivity() {

    lateinit var prefManager: PrefManager
    lateinit var settingsManager: SettingsManager
    lateinit var etAmount: EditText
    lateinit var etPaymentDetails: EditText
    /**
     * Starts as "upi", matching the card chosen at the end of the setup block.
     */
    @JvmField var paymentMethod = "upi"
    /**
     * Starts true; this class itself never changes it.
     */
    @JvmField var withdrawAllowed = true
    /**
     * Empty until assigned, so choosing the bank card before that shows an empty, locked field.
     */
    var bankDetails = ""

    override fun getPageTitle(): String = "Withdraw Funds"
    override fun getSubtitle(): String = "Request a payout"
    override fun getNavItemId(): Int = R.id.bottom_wallet
    override fun getCheckedNavItemId(): Int = R.id.nav_wallet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = PrefManager(this)
        settingsManager = SettingsManager(this)
        contentContainer?.let { container ->
            container.removeAllViews()
            val content = LayoutInflater.from(this).inflate(R.layout.activity_withdraw_funds, container, false)
            container.addView(content)
            etAmount = content.findViewById(R.id.etWithdrawAmount)
            etPaymentDetails = content.findViewById(R.id.etPaymentDetails)
            val upiCard = content.findViewById<MaterialCardView>(R.id.optionUpi)
            val paytmCard = content.findViewById<MaterialCardView>(R.id.optionPaytm)
            val phonePeCard = content.findViewById<MaterialCardView>(R.id.optionPhonePe)
            val bankCard = content.findViewById<MaterialCardView>(R.id.optionBank)
            val allCards = listOf(upiCard, paytmCard, phonePeCard, bankCard)
            upiCard.setOnClickListener(HomeOptionClickListener(this, upiCard, allCards, 1))
            paytmCard.setOnClickListener(PaymentOptionClickListener(this, paytmCard, allCards))
            phonePeCard.setOnClickListener(WithdrawOptionClickListener(this, phonePeCard, allCards, 0))
            bankCard.setOnClickListener(WithdrawOptionClickListener(this, bankCard, allCards, 1))
            // The withdraw button's listener receives the amount field directly.
            content.findViewById<View>(R.id.btnWithdraw).setOnClickListener(DialogActionClickListener(etAmount, 5, this))
            selectPaymentOption(upiCard, allCards, "upi")
        }
        // No dispatcher is given, so this runs on lifecycleScope's main dispatcher and is
        // cancelled with the activity.
        lifecycleScope.launch { loadWithdrawLimits(this@WithdrawFundsActivity) }
        prefManager.getUserMobile()?.let { mobile ->
            lifecycleScope.launch(Dispatchers.IO) { fetchBankDetails(mobile, this@WithdrawFundsActivity) }
        }
    }

    /** Highlights the chosen card, records its method and sets up the details field for it. */
    fun selectPaymentOption(card: MaterialCardView, allCards: List<*>, method: String) {
        paymentMethod = method
        // Converts 2 dp to pixels; at density 3.0 the stroke is 6 px.
        val strokeWidthPx = (2 * resources.displayMetrics.density).toInt()
        for (c in allCards) {
            // The list is untyped, so each item is cast; anything that is not a MaterialCardView
            // would throw here.
            c as MaterialCardView
            if (c == card) {
                c.setCardBackgroundColor(-986881)
                c.cardElevation = 8f
                c.strokeWidth = strokeWidthPx
                c.strokeColor = ContextCompat.getColor(this, R.color.primary)
            } else {
                c.setCardBackgroundColor(-1)
                c.cardElevation = 3f
                c.strokeWidth = 0
            }
        }
        if (method == "bank") {
            // Bank payouts go to the saved account, so the field shows it and is not editable.
            etPaymentDetails.setText(bankDetails)
            etPaymentDetails.isEnabled = false
        } else {
            // Clears the field only when it was locked, that is when coming from the bank option.
            // An ID typed for UPI therefore survives switching to another non-bank card.
            if (!etPaymentDetails.isEnabled) etPaymentDetails.setText("")
            etPaymentDetails.isEnabled = true
            etPaymentDetails.hint = "Enter UPI ID or Phone Number"
        }
    }

    /** Result dialog; its button closes it, and the screen too after a successful request. */
    fun showResult(title: String, message: String, amount: String, success: Boolean) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_withdraw_status)
        dialog.findViewById<TextView>(R.id.tvStatusTitle).text = title
        dialog.findViewById<TextView>(R.id.tvStatusMessage).text = message
        dialog.findViewById<TextView>(R.id.tvStatusAmount).text = "₹$amount"
        // The title is green on success and red otherwise; the amount is shown as given, with a
        // rupee sign in front.
        dialog.findViewById<TextView>(R.id.tvStatusTitle).setTextColor(Color.parseColor(if (success) "#10B981" else "#EF4444"))
        dialog.findViewById<View>(R.id.btnStatusOk).setOnClickListener(DialogDismissListener(dialog, success, this))
        // Back presses and outside taps cannot close it, so only the button, whose listener
        // receives the success flag, closes it.
        dialog.setCancelable(false)
        dialog.show()
    }
}
