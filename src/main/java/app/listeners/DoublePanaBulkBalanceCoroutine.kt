/*
 * Loads the wallet balance for a mobile number and shows it on a DoublePanaBulkActivity. The class
 * exposes fetchBalance as a suspending function of a CoroutineScope. The network call runs on the
 * caller's dispatcher, and only the text update switches to Main.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import kotlin.coroutines.Continuation
import com.dorrerio.ui.DoublePanaBulkActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun fetchBalance(mobile: String, activity: DoublePanaBulkActivity) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        if (response.isSuccessful && response.body()?.success == true) {
            // Commas are removed before parsing, so "1,250.40" becomes 1250.4. A missing or
            // unparsable balance becomes 0.0.
            activity.balance = response.body()!!.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            withContext(Dispatchers.Main) {
                // "%.0f" shows no decimals, so 1250.4 is shown as ₹1250.
                activity.tvBalance.text = "\u20B9${String.format("%.0f", activity.balance)}"
            }
        }
    } catch (e: Exception) {
        // Failures leave the shown balance unchanged
    }
}

class DoublePanaBulkBalanceCoroutine(private val mobile: String, private val activity: DoublePanaBulkActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fetchBalance(mobile, activity)
}
