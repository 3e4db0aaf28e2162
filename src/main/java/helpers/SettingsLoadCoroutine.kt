/*
 * Fetches the wallet balance for the given mobile number, then on Dispatchers.Main stores it in
 * balanceLimit, shows it in tvBalance and refreshes the summary. An unsuccessful response or a
 * thrown exception changes nothing on the activity.
 */
package helpers

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.SPDPTPActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/** SP DP TP's balance load: the balance becomes balanceLimit, above which the total turns red. */
class SettingsLoadCoroutine(private val mobile: String, private val activity: SPDPTPActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
            if (response.isSuccessful && response.body()?.success == true) {
                // Commas are removed before parsing, so "1,250.50" becomes 1250.5; a missing or
                // unparsable balance becomes 0.0.
                val balance = response.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                // Views and fields are changed only after switching to Main; the request itself
                // runs on the caller's dispatcher.
                withContext(Dispatchers.Main) {
                    activity.balanceLimit = balance
                    activity.tvBalance.text = "₹${String.format("%.0f", balance)}"
                    activity.updateSummary()
                }
            }
        } catch (e: Exception) {
            // balanceLimit stays 0.0 when the request fails
        }
    }
}
