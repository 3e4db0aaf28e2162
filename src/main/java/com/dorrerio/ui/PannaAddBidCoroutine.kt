/*
 * Validates the game's amount against freshly fetched settings. If the check passes, it appends a
 * BidRow tagged with the activity's current session to the PannaActivity list and refreshes the
 * inputs and totals.
 */
package com.dorrerio.ui

import models.BidRow
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class PannaAddBidCoroutine(private val activity: PannaActivity, private val gameId: Int, private val bidValue: String, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.settingsManager.fetchSettings()
        
        val validation = activity.settingsManager.validateAmount(gameId)
        
        if (!validation.isValid) {
            activity.showMessage(validation.message)
            return
        }
        
        // The row records the session in effect when the bid is added, not the session at submit
        // time.
        activity.bids.add(BidRow(gameId, System.currentTimeMillis().toString(), bidValue, activity.session))
        activity.bidsAdapter.notifyItemInserted(activity.bids.size - 1)
        activity.etPana.text.clear()
        activity.etPoints.text.clear()
        activity.updateTotals()
        activity.showMessage("Bid added for $bidValue!")
    }
}
