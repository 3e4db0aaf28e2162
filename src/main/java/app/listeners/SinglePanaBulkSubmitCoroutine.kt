/*
 * Checks the wallet balance against a minimum, then places one bid for each selected pana in turn
 * and stops at the first failure. The activity supplies the game fields and interprets each bid
 * response through handleBidResponse. After a partial success, the placed panas go through the
 * adapter's removeListener. Every exit path re-enables the submit button on the main thread and
 * shows a message. The class adapts the call to a suspend lambda and ignores both its scope and
 * its continuation argument.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.SinglePanaBulkActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.coroutines.Continuation

private suspend fun submitBids(mobileNumber: String, minBalance: Int, activity: SinglePanaBulkActivity, bidAmount: Int) {
    try {
        var balance = 0.0
        val apiService = RetrofitClient.apiService
        val response = apiService.getWalletBalance(mapOf("mobile" to mobileNumber))
        if (response.isSuccessful()) {
            val walletResponse = response.body()
            if (walletResponse != null && walletResponse.success) {
                // Thousands separators are stripped, so "1,250.50" becomes 1250.5. Text that
                // cannot be parsed, a missing value or a failed request leaves balance at 0.0,
                // which fails the check for any positive minimum.
                balance = walletResponse.data?.balance?.let { it.replace(",", "").toDoubleOrNull() } ?: 0.0
            }
        }
        // For example, a balance of 80.0 with minBalance 100 reports "Available: ₹80.00" and
        // places no bids.
        if (balance < minBalance) {
            withContext(Dispatchers.Main) {
                activity.btnSubmit.setEnabled(true)
                activity.btnSubmit.setText("SUBMIT BIDS")
                activity.showMessage("Insufficient balance. Available: ₹" + String.format("%.2f", balance))
            }
            return
        }
        var successCount = 0
        var errorMessage: String? = null
        for (pana in activity.selectedPanas) {
            val params = mutableMapOf<String, Any>()
            params["mobile"] = mobileNumber
            params["game_name"] = activity.gameName
            params["game_type"] = activity.gameType.toString()
            params["amount"] = bidAmount.toDouble()
            params["session"] = activity.session.lowercase(Locale.ROOT)
            // The check for "Open" is case-sensitive on the raw session, while the session is sent
            // lowercased. Any other session sends the pana as close_panna.
            if (activity.session.contains("Open")) {
                params["open_panna"] = pana
            } else {
                params["close_panna"] = pana
            }
            val apiService = RetrofitClient.apiService
            val response = apiService.placeBid(params)
            val handleBidResponse = activity.handleBidResponse(response)
            val isSuccess = handleBidResponse.first
            val message = handleBidResponse.second
            if (isSuccess) {
                successCount++
            } else {
                errorMessage = if (message != null) message else "Failed to place bid"
                // Because the loop stops at the first failure, successCount equals the number of
                // leading panas that were placed, and the removal below relies on this.
                break
            }
        }
        // It is copied into a val so the null check in the Main block can smart-cast it; a
        // captured var cannot be smart-cast.
        val finalErrorMessage = errorMessage
        withContext(Dispatchers.Main) {
            activity.btnSubmit.setEnabled(true)
            activity.btnSubmit.setText("SUBMIT BIDS")
            // A null error also covers an empty selection, which reports "0 bids placed
            // successfully!" and closes the screen.
            if (finalErrorMessage == null) {
                activity.showMessage("$successCount bids placed successfully!")
                activity.finish()
            } else {
                if (successCount > 0) {
                    activity.showMessage("$successCount bids placed. Error: $finalErrorMessage")
                    // The panas already placed go through the list's own Remove action, so a resubmit
                    // sends only the rest.
                    activity.selectedPanas.take(successCount).forEach(activity.panaAdapter.removeListener)
                } else {
                    activity.showMessage(finalErrorMessage)
                }
            }
        }
    } catch (e: Exception) {
        // An exception thrown partway through the loop skips the partial removal, so panas that
        // were already placed stay in the list.
        withContext(Dispatchers.Main) {
            activity.btnSubmit.setEnabled(true)
            activity.btnSubmit.setText("SUBMIT BIDS")
            activity.showMessage("Error: " + e.message)
        }
    }
}

class SinglePanaBulkSubmitCoroutine(private val mobile: String, private val minBalance: Int, private val activity: SinglePanaBulkActivity, private val amount: Int, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = submitBids(mobile, minBalance, activity, amount)
}
