/*
 * Adds one bid to the JodiActivity list as a coroutine body. Settings are fetched before the
 * amount is validated, and a failed check shows its message and changes nothing.
 */
package com.dorrerio.ui

import app.listeners.JodiBid
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class JodiAddBidCoroutine(private val activity: JodiActivity, private val gameId: Int, private val bidValue: String, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.settingsManager.fetchSettings()
        
        val validation = activity.settingsManager.validateAmount(gameId)
        
        if (!validation.isValid) {
            activity.showToast(validation.message)
            return
        }
        
        activity.bids.add(JodiBid(gameId, System.currentTimeMillis().toString(), bidValue))
        // The new row sits at the last index, so after the add the adapter is told of a single
        // insert at size minus one.
        activity.bidsAdapter.notifyItemInserted(activity.bids.size - 1)
        activity.jodiInput.text.clear()
        activity.pointsInput.text.clear()
        activity.updateTotals()
        activity.showToast("Bid added!")
    }
}
