/*
 * Asks the server for the wallet balance, stores it on the activity and shows it; failures and
 * exceptions leave the old value.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.SingleDigitActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ─── SingleDigitActivity ──────────────────────────────────────────────────────

suspend fun SingleDigitActivity.fetchBalance(mobile: String) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(
            mapOf("mobile" to mobile)
        )
        if (response.isSuccessful && response.body()?.success == true) {
            // Commas are stripped before parsing, so "1,250" becomes 1250.0; a missing or
            // unparsable value sets 0.0.
            balance = response.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            withContext(Dispatchers.Main) {
                tvBalance.text = "₹%.0f".format(balance)
            }
        }
    } catch (e: Exception) { /* keep current balance */ }
}
