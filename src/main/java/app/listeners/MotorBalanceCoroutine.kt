/*
 * Fetches the wallet balance for a mobile number, stores it on MotorActivity, then shows it in
 * balanceText on the main thread. As a suspend function object taking a CoroutineScope, it can be
 * passed straight to a coroutine builder.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import kotlin.coroutines.Continuation
import com.dorrerio.ui.MotorActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MotorBalanceCoroutine(private val mobile: String, private val activity: MotorActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
            // Only a successful HTTP response whose body reports success updates the balance.
            // Otherwise, and on any exception, the old value and text stay.
            if (response.isSuccessful && response.body()?.success == true) {
                // Thousands separators are stripped first, so "1,250.75" parses as 1250.75. A
                // missing or unparseable balance becomes 0.0.
                activity.balance = response.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                // "%.0f" shows whole rupees, so 1250.75 displays as "₹1251".
                withContext(Dispatchers.Main) { activity.balanceText.text = "₹${String.format("%.0f", activity.balance)}" }
            }
        } catch (_: Exception) { }
    }
}
