/*
 * Fetches the wallet balance for the given mobile number, stores it on the activity and shows it
 * as whole rupees on the main thread. Any exception is swallowed, leaving the balance unchanged.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.SingleDigitBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun singleDigitBulkBalanceCoroutine(mobile: String, activity: SingleDigitBulkActivity) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        if (response.isSuccessful) {
            val body = response.body()
            if (body?.success == true) {
                // Commas are stripped so "1,250.40" parses as 1250.4. A missing or unparseable
                // value becomes 0.0.
                activity.walletBalance = body.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                withContext(Dispatchers.Main) {
                    // "%.0f" drops the decimals, so 1250.4 shows as "₹1250".
                    activity.tvBalance.text = "₹" + String.format("%.0f", activity.walletBalance)
                }
            }
        }
    } catch (e: Exception) {
        // silently fail
    }
}
