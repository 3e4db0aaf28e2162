package app.listeners

import android.widget.TextView
import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.DoublePanaBulkActivity
import com.dorrerio.ui.SingleDigitActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/** Single Digit submit, or (second constructor) Double Pana Bulk submit through doublePanaBulkSubmitCoroutine. */
class SubmitBidsTask private constructor(private val block: suspend () -> Unit) : suspend (CoroutineScope) -> Unit {
    constructor(mobile: String, total: Double, activity: SingleDigitActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) :
        this({ placeBidBodies(mobile, total, digitBidBodies(mobile, activity.gameName, activity.gameType, activity.bids), activity.btnSubmit, activity::showToast, activity::finish) {
            activity.bids.subList(0, it).clear(); activity.bidsAdapter.notifyDataSetChanged(); activity.updateTotals()
        } })

    constructor(mobile: String, total: Int, activity: DoublePanaBulkActivity, points: Int, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) :
        this({ doublePanaBulkSubmitCoroutine(mobile, total, activity, points) })

    override suspend fun invoke(scope: CoroutineScope) = block()
}

/** One placeBid body per digit bid; the digit goes under open_digit or close_digit by its session. */
fun digitBidBodies(mobile: String, gameName: String, gameType: Int, bids: List<BidRecord>): List<Map<String, Any>> = bids.map {
    mapOf("mobile" to mobile, "game_name" to gameName, "game_type" to gameType.toString(), "amount" to it.points.toDouble(),
        "session" to it.session.lowercase(), (if (it.session.equals("open", true)) "open_digit" else "close_digit") to it.digit)
}

/**
 * Checks the balance against the total, then sends the bids one by one and stops at the first failure.
 * Bids placed before a failure stay placed and [dropPlaced] takes that many from the front of the
 * screen's list, so a resubmit sends only the rest; the screen closes only when all went through.
 */
suspend fun placeBidBodies(mobile: String, total: Double, bids: List<Map<String, Any>>, button: TextView, show: (String) -> Unit, finish: () -> Unit,
                           dropPlaced: (Int) -> Unit) {
    try {
        val br = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        val balance = if (br.isSuccessful && br.body()?.success == true) br.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0 else 0.0
        if (balance < total) { withContext(Dispatchers.Main) { button.isEnabled = true; button.text = "SUBMIT BIDS"; show("Insufficient balance. Available: ₹${String.format("%.2f", balance)}") }; return }
        var errorMsg: String? = null; var successCount = 0
        for (bid in bids) {
            val response = RetrofitClient.apiService.placeBid(bid)
            val body = response.body() as? Map<*, *>
            // A body without a boolean success counts as success, as in the other screens' parsers.
            if (response.isSuccessful && (body?.get("success") as? Boolean ?: true)) successCount++
            else { errorMsg = (if (response.isSuccessful) body?.get("message") as? String else "Failed: ${response.message()}") ?: "Failed to place bid"; break }
        }
        val error = errorMsg; val placed = successCount
        withContext(Dispatchers.Main) {
            button.isEnabled = true; button.text = "SUBMIT BIDS"
            if (error == null) { show("$placed bids placed successfully!"); finish() }
            else if (placed > 0) { show("$placed bids placed. Error: $error"); dropPlaced(placed) }
            else show(error)
        }
    } catch (e: Exception) { withContext(Dispatchers.Main) { button.isEnabled = true; button.text = "SUBMIT BIDS"; show("Error: ${e.message}") } }
}
