/*
 * Loads up to 100 withdrawal records for one mobile number and shows them on the history screen.
 * The request runs on the caller's dispatcher, and each UI call is switched to the main thread.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.WithdrawHistoryActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchWithdrawHistory(private val mobile: String, private val activity: WithdrawHistoryActivity) {

    suspend fun fetchHistory() {
        try {
            val response = RetrofitClient.apiService.getWithdrawalHistory(mapOf("mobile" to mobile, "limit" to 100))
            withContext(Dispatchers.Main) {
                val body = response.body()
                // Both HTTP success and a true success flag are needed; a missing item list is
                // shown as empty, not as an error.
                if (response.isSuccessful && body?.success == true) activity.showTransactions(body.data?.items ?: emptyList())
                else activity.showToast(body?.message ?: "Unable to load history")
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { activity.showToast("Network error while loading history") }
        }
    }
}
