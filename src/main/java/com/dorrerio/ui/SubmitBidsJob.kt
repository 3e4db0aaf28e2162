/*
 * Places each pending Full Sangam bid with its own request, one after another, and counts which
 * succeed and which fail. Once every bid has been tried, it switches to the main thread,
 * re-enables the submit button and picks one of three outcomes from the counts. A full success
 * clears the list, a partial success keeps only the failed bids, and a total failure leaves the
 * list as it was. FullSangamSubmitTask holds this call as a value of type suspend (CoroutineScope)
 * -> Unit and ignores the scope argument.
 */
package com.dorrerio.ui

import android.widget.Toast
import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Bids are sent in sequence, and a rejected or throwing bid does not stop the others, so each bid
 * is tried exactly once per call.
 */
suspend fun FullSangamActivity.submitBids(mobile: String) {
    var successCount = 0
    var failCount = 0
    val failedBids = ArrayList<FullSangamActivity.FullSangamBid>()

    bids.forEach { bid ->
        try {
            // Every request uses game_type "7" and session "open", and sends the open and close
            // panna together.
            val params = mapOf(
                "mobile" to mobile,
                "game_name" to gameName,
                "game_type" to "7",
                "amount" to bid.amount,
                "session" to "open",
                "open_panna" to bid.openPanna,
                "close_panna" to bid.closePanna
            )

            // Only the first element of the returned pair, the success flag, decides how the bid
            // is counted.
            val result = handleBidResponse(RetrofitClient.apiService.placeBid(params))

            if (result.first) {
                successCount++
            } else {
                failCount++
                failedBids.add(bid)
            }

        } catch (e: Exception) {
            // A thrown exception counts the same as a rejected bid, so the bid is kept for retry.
            failCount++
            failedBids.add(bid)
            e.printStackTrace()
        }
    }

    withContext(Dispatchers.Main) {
        // The button is restored before any branch is chosen, so it comes back even when every bid
        // fails.
        btnSubmit.isEnabled = true
        btnSubmit.text = "SUBMIT BIDS"

        when {

            // An empty bid list also lands here, with the toast "All 0 bids placed successfully!".
            failCount == 0 -> {

                Toast.makeText(
                    this@submitBids,
                    "All $successCount bids placed successfully!",
                    Toast.LENGTH_LONG
                ).show()


                bids.clear()
                bidsAdapter.notifyDataSetChanged()

                resetForm()
                refreshTotals()
            }

            // On partial success only the failed bids stay in the list, so a resubmit does not
            // place the others again.
            successCount > 0 -> {

                Toast.makeText(
                    this@submitBids,
                    "$successCount bids placed, $failCount failed",
                    Toast.LENGTH_LONG
                ).show()

                // For example, with 5 bids of which 2 fail, the list is replaced by those 2 and
                // the totals are recomputed. The form is not reset.
                bids.clear()
                bids.addAll(failedBids)
                bidsAdapter.notifyDataSetChanged()
                refreshTotals()
            }

            else -> {

                // No bid succeeded, so the list and totals stay as they were and the whole set can
                // be sent again.
                Toast.makeText(
                    this@submitBids,
                    "Failed to place bids. Please try again.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}

/**
 * Only the submission runs; the scope passed to invoke is not used.
 */
class FullSangamSubmitTask(private val activity: FullSangamActivity, private val mobile: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.submitBids(mobile)
}
