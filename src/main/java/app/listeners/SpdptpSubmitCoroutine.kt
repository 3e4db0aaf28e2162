/*
 * Places one bid per selected pana after checking that the wallet covers the required amount, then
 * reports the result on the activity. The class is itself a suspend function taking a
 * CoroutineScope, so it runs by being invoked from a coroutine. The network calls come first and
 * every UI change is switched to the main dispatcher. Each exit path re-enables the submit button
 * and restores its label.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.SPDPTPActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.withContext

class SpdptpSubmitCoroutine(
    private val mobile: String,
    private val requiredAmount: Int,
    private val activity: SPDPTPActivity,
    private val bidAmount: Int,
    @Suppress("UNUSED_PARAMETER") c: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val mainDispatcher = kotlinx.coroutines.Dispatchers.Main

        try {
            // First check wallet balance
            val api = RetrofitClient.apiService
            val balanceResponse = api.getWalletBalance(mapOf("mobile" to mobile))
            
            // A failed or unsuccessful balance response leaves the balance at 0.0, so the check
            // below then rejects any positive required amount.
            var balance = 0.0
            
            if (balanceResponse.isSuccessful) {
                val balanceBody = balanceResponse.body()
                if (balanceBody?.success == true) {
                    // Commas are stripped before parsing, so "1,250.50" becomes 1250.5, and with
                    // requiredAmount 1300 that is reported as insufficient.
                    balance = balanceBody.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                }
            }

            if (balance < requiredAmount) {
                withContext(mainDispatcher) {
                    activity.btnSubmit.isEnabled = true
                    activity.btnSubmit.text = "SUBMIT BIDS"
                    activity.showToast("Insufficient balance. Available: ₹${String.format("%.2f", balance)}")
                }
                return
            }

            // Place each bid
            var successCount = 0
            var lastError: String? = null

            // Bids are sent one at a time in list order, and each awaits its response before the
            // next is sent.
            for (pana in activity.selectedPanas) {
                val request = mutableMapOf<String, Any>(
                    "mobile" to mobile,
                    "game_name" to activity.gameName,
                    "game_type" to pana.type.toString(),
                    "amount" to bidAmount.toDouble(),
                    "session" to activity.sessionMode.lowercase()
                )

                // The match is case-sensitive, so any session without "Open" in it, including
                // "open", sends close_panna.
                if (activity.sessionMode.contains("Open")) {
                    request["open_panna"] = pana.pana
                } else {
                    request["close_panna"] = pana.pana
                }

                val bidResponse = api.placeBid(request)
                
                val (success, message) = SPDPTPActivity.parseResult(activity, bidResponse)
                if (success) {
                    successCount++
                } else {
                    lastError = message ?: "Failed to place bid"
                    // Stopping at the first failure keeps successCount equal to the index of the
                    // failing pana, which the partial-success branch below relies on.
                    break
                }
            }

            val finalSuccessCount = successCount
            val finalError = lastError
            withContext(mainDispatcher) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT BIDS"
                
                // With no selected panas the loop never runs, so this reports 0 bids placed and
                // closes the activity.
                if (finalError == null) {
                    activity.showToast("$finalSuccessCount bids placed successfully!")
                    activity.finish()
                } else {
                    if (finalSuccessCount > 0) {
                        activity.showToast("$finalSuccessCount bids placed. Error: $finalError")
                        // The panas already placed go through the list's own Remove action, so a
                        // resubmit sends only the rest.
                        activity.selectedPanas.take(finalSuccessCount).forEach(activity.panaAdapter.removeListener)
                    } else {
                        activity.showToast(finalError)
                    }
                }
            }

        } catch (e: Exception) {
            withContext(mainDispatcher) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT BIDS"
                activity.showToast("Error: ${e.message}")
            }
        }
    }
}
