/*
 * Checks the wallet balance against minBalance, then places one bid per selected pana in order and
 * reports the outcome on the activity. Network calls run on the caller's dispatcher, while every
 * button reset and toast switches to the main thread. The activity's selectedPanas, btnSubmit and
 * panaAdapter are shared state that is read and changed here.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.DoublePanaBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun doublePanaBulkSubmitCoroutine(mobile: String, minBalance: Int, activity: DoublePanaBulkActivity, amount: Int) {
    try {
        val api = RetrofitClient.getApiService(); val br = api.getWalletBalance(mapOf("mobile" to mobile))
        // A failed call or an unparsable balance counts as 0.0; for example, "1,250.50" becomes
        // 1250.5 after the commas are stripped.
        val ab = if (br.isSuccessful && br.body()?.success == true) br.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0 else 0.0
        if (ab < minBalance) { withContext(Dispatchers.Main) { activity.btnSubmit.isEnabled = true; activity.btnSubmit.text = "SUBMIT BIDS"; activity.showToast("Insufficient balance. Available: ₹${String.format("%.2f", ab)}") }; return }
        var errorMsg: String? = null; var successCount = 0
        // Bids are placed one by one; the first failure stops the rest
        for (pana in activity.selectedPanas) {
            // The session is lowercased and the amount is sent as a double, so 50 goes out as
            // 50.0.
            val bid = mutableMapOf<String, Any>("mobile" to mobile, "game_name" to activity.gameName, "game_type" to activity.gameType.toString(), "amount" to amount.toDouble(), "session" to activity.selectedSession.lowercase())
            // The check is case-sensitive, so any session without "Open" sends the pana as
            // close_panna.
            bid[if (activity.selectedSession.contains("Open")) "open_panna" else "close_panna"] = pana
            val response = RetrofitClient.getApiService().placeBid(bid); val (s, m) = activity.handleResponse(response)
            if (s) successCount++ else { errorMsg = m ?: "Failed to place bid"; break }
        }
        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true; activity.btnSubmit.text = "SUBMIT BIDS"
            // An empty selection also lands here and finishes with "0 bids placed successfully!".
            if (errorMsg == null) { activity.showToast("$successCount bids placed successfully!"); activity.finish() }
            else if (successCount > 0) {
                activity.showToast("$successCount bids placed. Error: $errorMsg")
                // The panas already placed go through the list's own Remove action, so a resubmit
                // sends only the rest.
                activity.selectedPanas.take(successCount).forEach(activity.panaAdapter.removeListener)
            }
            else activity.showToast(errorMsg)
        }
    } catch (e: Exception) { withContext(Dispatchers.Main) { activity.btnSubmit.isEnabled = true; activity.btnSubmit.text = "SUBMIT BIDS"; activity.showToast("Error: ${e.message}") } }
}
