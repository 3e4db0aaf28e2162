/*
 * Submits the bulk jodi bids on a JodiBulkActivity. It checks the wallet balance first, then
 * places one bid per jodi in list order and reports the outcome on the main thread. The network
 * calls run in whatever context invokes SubmitBidsJob. Each of the three UI classes
 * (InsufficientBalanceUi, BidResultUi and BidErrorUi) is executed inside
 * withContext(Dispatchers.Main) and re-enables the submit button. Bidding stops at the first
 * failed bid, and the result step trims the jodis already placed so the list and totals show only
 * what is left.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.JodiBulkActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SubmitBidsJob(
    private val mobile: String,
    private val requiredAmount: Long,
    private val activity: JodiBulkActivity,
    private val amount: Int,
    @Suppress("UNUSED_PARAMETER") c: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val walletResponse = RetrofitClient.apiService
                .getWalletBalance(mapOf("mobile" to mobile))
            // Balance stays 0.0 when the wallet call fails or its text does not parse, so the
            // check below then rejects any positive requiredAmount.
            var balance = 0.0
            if (walletResponse.isSuccessful && walletResponse.body()?.success == true) {
                // Thousands separators are stripped before parsing: "1,250.50" becomes 1250.5.
                balance = walletResponse.body()?.data?.balance
                    ?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            }
            // The whole batch must be covered up front; requiredAmount comes from the caller and
            // is not computed from jodis here.
            if (balance < requiredAmount) {
                withContext(Dispatchers.Main) { InsufficientBalanceUi(activity, balance).execute() }
                return
            }

            var successCount = 0
            var errorMessage: String? = null
            // Bids are sent one at a time in list order, so successCount always equals the number
            // of leading jodis placed, which BidResultUi relies on when it removes them.
            for (bid in activity.jodis) {
                val body = linkedMapOf(
                    "mobile" to mobile,
                    "game_name" to activity.gameName,
                    "game_type" to activity.gameType.toString(),
                    "amount" to amount.toDouble(),
                    "session" to "open",
                    "open_digit" to bid
                )
                val response = RetrofitClient.apiService.placeBid(body)
                // Pair of (success, error message)
                val result = JodiBulkActivity.handleBidResponse(activity, response)
                if (result.first) successCount++
                else {
                    // A null message from the handler falls back to a generic text.
                    errorMessage = result.second ?: "Failed to place bid"
                    break
                }
            }
            // A null errorMessage means every bid succeeded, including when jodis is empty (0
            // bids, activity finishes).
            withContext(Dispatchers.Main) { BidResultUi(activity, errorMessage, successCount).execute() }
        } catch (e: Exception) {
            // Bids placed before an exception stay in the jodis list, since this path does not
            // trim it.
            withContext(Dispatchers.Main) { BidErrorUi(activity, e).execute() }
        }
    }

    class InsufficientBalanceUi(
        private val activity: JodiBulkActivity,
        private val balanceRef: Double
    ) {
        fun execute() {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = "SUBMIT BIDS"
            // Two decimals in the default locale: 87.5 shows as 87.50.
            val s = String.format("%.2f", balanceRef)
            activity.showMessage("Insufficient balance. Available: ₹" + s)
        }
    }

    class BidResultUi(
        private val activity: JodiBulkActivity,
        private val errorMessage: String?,
        private val successCount: Int
    ) {
        fun execute() {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = "SUBMIT BIDS"
            if (errorMessage == null) {
                activity.showMessage("$successCount bids placed successfully!")
                // Only the all-success path closes the screen.
                activity.finish()
            } else {
                if (successCount > 0) activity.showMessage("$successCount bids placed. Error: $errorMessage")
                else activity.showMessage(errorMessage)
                // The jodis already placed leave the list, so a resubmit sends only the rest.
                activity.jodis.subList(0, successCount).clear()
                // The adapter and totals are refreshed after the removal so the screen matches the
                // shortened list.
                activity.jodiAdapter.notifyDataSetChanged()
                activity.updateTotals()
            }
        }
    }

    class BidErrorUi(
        private val activity: JodiBulkActivity,
        private val error: Exception
    ) {
        fun execute() {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = "SUBMIT BIDS"
            activity.showMessage("Error: " + error.message)
        }
    }
}
