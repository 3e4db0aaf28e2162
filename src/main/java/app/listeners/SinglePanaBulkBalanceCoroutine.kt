/*
 * Fetches the wallet balance, parses it into the activity's walletBalance and shows it as a
 * whole-rupee amount. Any failure or exception is silently ignored, leaving the old balance and
 * text in place. The wrapper class ignores its Continuation argument.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import kotlin.coroutines.Continuation
import com.dorrerio.ui.SinglePanaBulkActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun singlePanaBulkBalanceCoroutine(mobile: String, activity: SinglePanaBulkActivity) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        if (response.isSuccessful && response.body()?.success == true) {
            // Commas are stripped before parsing, so "1,250.50" becomes 1250.5; unparsable text
            // gives null.
            val balance = response.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull()
            // Set on the caller's dispatcher before switching to Main; a null parse result becomes
            // 0.0.
            activity.walletBalance = balance ?: 0.0
            withContext(Dispatchers.Main) {
                // "%.0f" rounds half up, so 1250.5 displays as ₹1251.
                activity.tvBalance.text = "\u20B9" + "%.0f".format(activity.walletBalance)
            }
        }
    } catch (e: Exception) {}
}

class SinglePanaBulkBalanceCoroutine(private val mobile: String, private val activity: SinglePanaBulkActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = singlePanaBulkBalanceCoroutine(mobile, activity)
}
