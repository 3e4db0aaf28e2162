/*
 * Validates a withdrawal against a time window and amount limits read from settings, then submits
 * it and reports the outcome through the activity. Settings are fetched first, then the checks
 * yield an AmountValidationResult, and a rejection returns before any network call. A rejection, a
 * server success or failure, or a caught exception each end in one showResult call.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.WithdrawFundsActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.utils.SettingsManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

suspend fun submitWithdraw(activity: WithdrawFundsActivity, amountVal: Int, amountStr: String, mobile: String, remark: String) {
    // This call is awaited before the prefs are read below.
    activity.settingsManager.fetchSettings()

    val validation = with(activity) {
        val prefs = settingsManager.prefs
        val isTimeAllowed = try {
            val currentTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Calendar.getInstance().time)
            val openTime = prefs.getString("withdraw_open_time", "09:00") ?: "09:00"
            val closeTime = prefs.getString("withdraw_close_time", "18:00") ?: "18:00"
            // Zero-padded "HH:mm" strings compare correctly as text: the open time is inclusive
            // and the close time exclusive, so with the defaults "17:59" passes and "18:00" fails.
            currentTime >= openTime && currentTime < closeTime
        } catch (e: Exception) { true }
        when {
            // The time window is checked before the amount limits, so outside hours only the
            // closed message is shown, whatever the amount.
            !isTimeAllowed -> SettingsManager.AmountValidationResult(settingsManager.closedMessage(), false)
            // The limits default to 500 and 50000 when unset; an amount of 300 with no stored
            // minimum gives "Minimum withdrawal is ₹500".
            amountVal < prefs.getInt("min_withdraw", 500) -> SettingsManager.AmountValidationResult("Minimum withdrawal is ₹${prefs.getInt("min_withdraw", 500)}", false)
            amountVal > prefs.getInt("max_withdraw", 50000) -> SettingsManager.AmountValidationResult("Maximum withdrawal is ₹${prefs.getInt("max_withdraw", 50000)}", false)
            else -> SettingsManager.AmountValidationResult("Valid withdrawal amount", true)
        }
    }
    if (!validation.allowed) {
        activity.showResult("Withdrawal Not Allowed", validation.message, amountStr, false)
        return
    }
    try {
        // A linked map keeps the parameters in insertion order.
        val params = linkedMapOf("mobile" to mobile, "amount" to amountStr, "method" to activity.paymentMethod, "remark" to remark)
        // Only the request runs on the IO dispatcher; showResult is then called back on the
        // caller's dispatcher.
        val response = withContext(Dispatchers.IO) { RetrofitClient.apiService.submitWithdraw(params) }
        if (response.isSuccessful && response.body()?.success == true) {
            activity.showResult("Request Submitted!", response.body()?.message ?: "Withdraw request sent successfully.", amountStr, true)
        } else {
            // A trailing bracketed segment is stripped from the server message, so "Limit reached
            // [E12]" becomes "Limit reached".
            val errMsg = (response.body()?.message ?: "Withdraw request failed").replace(Regex("\\s*\\[.*?]\\s*$"), "").trim()
            activity.showResult("Withdrawal Not Allowed", errMsg, amountStr, false)
        }
    } catch (e: Exception) {
        activity.showResult("Network Error", "Unable to connect to server. Please check your internet and try again.", amountStr, false)
    }
}

/**
 * Wraps submitWithdraw as a suspend block taking a CoroutineScope, ignoring the scope it is given.
 */
class SubmitWithdrawCoroutine(
    private val activity: WithdrawFundsActivity, private val amountVal: Int, private val amountStr: String,
    private val mobile: String, private val remark: String, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = submitWithdraw(activity, amountVal, amountStr, mobile, remark)
}
