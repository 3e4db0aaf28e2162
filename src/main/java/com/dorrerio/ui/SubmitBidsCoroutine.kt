/*
 * Sends each bid in the HalfSangamActivity list to placeBid one at a time, counting successes and
 * failures and keeping the failed bids. It then switches to the main dispatcher to re-enable the
 * submit button and report the result. If every bid succeeded the list is cleared, on partial
 * failure only the failed ones remain, and on total failure the list is untouched.
 */
package com.dorrerio.ui

import android.widget.Toast
import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class SubmitBidsCoroutine(private val activity: HalfSangamActivity, private val mobile: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        var successCount = 0
        var failureCount = 0
        val failedBids = ArrayList<HalfSangamActivity.HalfSangamBid>()
        for (bid in activity.bids) {
            // Each bid has its own try, so an exception from one request counts that bid as failed
            // and the loop continues with the next.
            try {
                val map = mutableMapOf<String, Any>(
                    "mobile" to mobile,
                    "game_name" to activity.gameName,
                    "game_type" to "6",
                    "amount" to bid.amount.toDouble(),
                    "session" to bid.type.lowercase(Locale.ROOT)
                )
                // Open bids send the digit as open_digit and the panna as close_panna; any other
                // type swaps them to open_panna and close_digit.
                if (bid.type == "Open") {
                    map["open_digit"] = bid.digit
                    map["close_panna"] = bid.panna
                } else {
                    map["open_panna"] = bid.panna
                    map["close_digit"] = bid.digit
                }
                
                val response = RetrofitClient.apiService.placeBid(map)
                // Success is read from the first element of the pair that parseResponse returns.
                val apiResponse = activity.parseResponse(response)
                if (apiResponse.first) successCount++ else { failureCount++; failedBids.add(bid) }
            } catch (e: Exception) { 
                failureCount++
                failedBids.add(bid)
                e.printStackTrace()
            }
        }
        
        // Button, toast and adapter updates must run on the main thread, hence the switch after
        // the network loop.
        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = "SUBMIT BIDS"
            if (failureCount == 0) {
                Toast.makeText(activity, "All $successCount bids placed successfully!", Toast.LENGTH_LONG).show()
                activity.bids.clear()
                activity.bidsAdapter.notifyDataSetChanged()
                activity.refreshTotals()
                activity.isBettingOpen()
            } else {
                // On partial failure only the failed bids stay in the list, so a resubmit does not
                // place the others again.
                if (successCount > 0) {
                    Toast.makeText(activity, "$successCount bids placed, $failureCount failed", Toast.LENGTH_LONG).show()
                    activity.bids.clear()
                    activity.bids.addAll(failedBids)
                    activity.bidsAdapter.notifyDataSetChanged()
                    activity.refreshTotals()
                    activity.isBettingOpen()
                } else {
                    Toast.makeText(activity, "Failed to place bids. Please try again.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
