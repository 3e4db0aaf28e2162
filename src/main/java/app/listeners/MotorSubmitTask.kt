/*
 * Checks the wallet balance, then places each bid of the motor list in order and reports the
 * result on the main thread. A balance below totalPoints stops before any request is sent;
 * otherwise bids go one by one until the first rejection. Success closes the activity, a failure
 * trims the bids already placed, and MotorSubmitTask wraps the call as a suspend function.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.MotorActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ─── MotorActivity ────────────────────────────────────────────────────────────

suspend fun MotorActivity.submitBids(mobile: String, totalPoints: Double) {
    try {
        val balanceResp = RetrofitClient.apiService.getWalletBalance(
            mapOf("mobile" to mobile)
        )
        // A failed balance call counts as 0.0, so any positive total is refused as insufficient.
        val balance = if (balanceResp.isSuccessful && balanceResp.body()?.success == true) {
            balanceResp.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
        } else 0.0

        if (balance < totalPoints) {
            withContext(Dispatchers.Main) {
                // The submit button is re-enabled and relabelled on every exit path, this one
                // included.
                btnSubmit.isEnabled = true
                btnSubmit.text      = "SUBMIT BIDS"
                showMessage("Insufficient balance. Available: ₹%.2f".format(balance))
            }
            return
        }

        var success = true
        var errorMsg: String? = null
        var placed = 0

        for (bid in bids) {
            val params = mutableMapOf<String, Any>(
                "mobile"    to mobile,
                "game_name" to gameName,
                "game_type" to gameType.toString(),
                "amount"    to bid.points.toDouble(),
                "session"   to bid.session.lowercase()
            )
            // Set panna based on session
            val pannaKey = if (bid.session.contains("Open")) "open_panna" else "close_panna"
            // Sessions containing "Open" send the pana under open_panna; any other session uses
            // close_panna.
            params[pannaKey] = bid.pana

            val response = RetrofitClient.apiService.placeBid(params)
            val (ok, msg) = checkResponse(response)
            // placed counts the bids accepted before the first failure; with 5 bids and the third
            // rejected, placed is 2.
            if (!ok) { success = false; errorMsg = msg ?: "Failed to place bid"; break }
            placed++
        }

        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true
            btnSubmit.text      = "SUBMIT BIDS"
            if (success) { showMessage("Bids placed successfully!"); finish() }
            else {
                showMessage(errorMsg ?: "Failed to place bid")
                // The bids already placed leave the list, so a resubmit sends only the rest.
                bids.subList(0, placed).clear()
                bidsAdapter.notifyDataSetChanged()
                updateSummary()
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true
            btnSubmit.text      = "SUBMIT BIDS"
            showMessage("Error: ${e.message}")
        }
    }
}

/**
 * Runs submitBids with the stored arguments when invoked; the Continuation parameter is not used.
 */
class MotorSubmitTask(private val mobile: String, private val totalPoints: Double, private val activity: MotorActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.submitBids(mobile, totalPoints)
}
