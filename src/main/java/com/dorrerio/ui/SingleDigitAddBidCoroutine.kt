/*
 * Adds a single-digit bid for SingleDigitActivity as a coroutine body, after two checks in order:
 * the game's amount against freshly fetched settings, then the session's digit limit. Either
 * failure shows a toast and leaves the list unchanged.
 */
package com.dorrerio.ui

import app.listeners.BidRecord
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class AddDigitBidTask(private val activity: SingleDigitActivity, private val gameId: Int, private val bidValue: String, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.settingsManager.fetchSettings()
        
        val validation = activity.settingsManager.validateAmount(gameId)
        
        if (!validation.isValid) {
            activity.showToast(validation.message)
            return
        }
        
        // Each session allows only a limited number of distinct digits
        val sessionDigits = activity.digitsFor(activity.session)
        // A digit already bid on in this session always passes; a new one is refused once the
        // session holds maxDigits digits. For example, with maxDigits 3 and digits 1, 4, 7
        // present, 4 passes and 5 is rejected.
        if (!sessionDigits.contains(bidValue) && sessionDigits.size >= activity.maxDigits) {
            activity.showToast("You can only bet on ${activity.maxDigits} different digits in ${activity.session} session! Allowed: ${sessionDigits.sorted().joinToString(", ")}")
            return
        }
        
        activity.bids.add(BidRecord(gameId, System.currentTimeMillis().toString(), bidValue, activity.session, activity.session.lowercase()))
        activity.bidsAdapter.notifyItemInserted(activity.bids.size - 1)
        activity.etDigit.text.clear()
        activity.etPoints.text.clear()
        activity.updateTotals()
        activity.showToast("Bid added!")
    }
}
