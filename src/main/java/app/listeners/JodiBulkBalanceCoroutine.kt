/*
 * Fetches the wallet balance for the mobile number, stores the parsed value on the activity and
 * shows it on the main thread. An unsuccessful response leaves both the value and the view
 * untouched.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.JodiBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun jodiBulkBalanceCoroutine(mobile: String, activity: JodiBulkActivity) {
    try {
        val response = RetrofitClient.getApiService().getWalletBalance(mapOf("mobile" to mobile))
        if (response.isSuccessful && response.body()?.success == true) {
            activity.balance = response.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            // %.0f rounds to whole rupees, so 2499.6 shows as ₹2500.
            withContext(Dispatchers.Main) { activity.balanceView.text = "₹${String.format("%.0f", activity.balance)}" }
        }
    } catch (e: Exception) {
        // Balance stays as it was when the request fails
    }
}
