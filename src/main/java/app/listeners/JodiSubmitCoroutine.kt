/*
 * Checks the wallet balance, then places each Jodi bid with its own placeBid request, stopping at
 * the first rejection, and reports the outcome on the JodiActivity. Network calls run on the
 * caller's dispatcher. Every UI change runs on Main, and each path re-enables the submit button.
 * JodiSubmitTask exposes the function as a suspending function of a CoroutineScope.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.JodiActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun jodiSubmitCoroutine(mobile: String, requiredAmount: Double, activity: JodiActivity) {
    try {
        val balanceResponse = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        var balance = 0.0
        if (balanceResponse.isSuccessful && balanceResponse.body()?.success == true) {
            // A failed or unparsable balance response leaves balance at 0.0, so any positive
            // requiredAmount is then refused.
            balance = balanceResponse.body()!!.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
        }

        // For example, a balance of 500.0 against a required 600.0 stops here, before any bid is
        // sent.
        if (balance < requiredAmount) {
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = "SUBMIT BIDS"
                activity.showToast("Insufficient balance. Available: \u20B9${String.format("%.2f", balance)}")
            }
            return
        }

        var errorMsg: String? = null
        var placed = 0
        // Bids go out one request at a time, and placed counts the accepted ones. Those are always
        // the first placed entries of the list.
        for (bid in activity.bids) {
            val params = mapOf(
                "mobile" to mobile,
                "game_name" to activity.gameName,
                "game_type" to activity.gameKind.toString(),
                "amount" to bid.points,
                "session" to "open",
                "open_digit" to bid.jodi
            )
            val response = RetrofitClient.apiService.placeBid(params)
            // parseResponse gives a success flag and an optional error. A null error falls back to
            // a generic message.
            val (bidSuccess, bidError) = JodiActivity.parseResponse(activity, response)
            if (!bidSuccess) {
                errorMsg = bidError ?: "Failed to place bid"
                break
            }
            placed++
        }

        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = "SUBMIT BIDS"
            if (errorMsg == null) {
                activity.showToast("Bids placed successfully!")
                // The activity closes only when every bid was accepted.
                activity.finish()
            } else {
                activity.showToast(errorMsg)
                // The bids already placed leave the list, so a resubmit sends only the rest.
                activity.bids.subList(0, placed).clear()
                activity.bidsAdapter.notifyDataSetChanged()
                activity.updateTotals()
            }
        }
    } catch (e: Exception) {
        // An exception from a network call or from parsing lands here. The button is restored and
        // the message is shown, and the bid list is left as it is.
        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = "SUBMIT BIDS"
            activity.showToast("Error: ${e.message}")
        }
    }
}

class JodiSubmitTask(private val mobile: String, private val requiredAmount: Double, private val activity: JodiActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = jodiSubmitCoroutine(mobile, requiredAmount, activity)
}
