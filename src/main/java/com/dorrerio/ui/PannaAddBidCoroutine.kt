package com.dorrerio.ui

import models.BidRow

class PannaAddBidCoroutine(private val activity: PannaActivity, private val gameId: Int, private val bidValue: String) {
    suspend fun run() {
        // Settings are loaded before every validation.
        activity.settingsManager.loadSettings()
        
        val validation = activity.settingsManager.validateAmount(gameId)
        
        if (!validation.isValid) {
            activity.showToast(validation.message)
            return
        }
        
        // The millisecond timestamp fills the second field, so two adds in the same millisecond
        // share it.
        activity.bids.add(BidRow(gameId, System.currentTimeMillis().toString(), bidValue, activity.gameName))
        activity.bidsAdapter.notifyItemInserted(activity.bids.size - 1)
        activity.pannaInput.text.clear()
        activity.pointsInput.text.clear()
        activity.updateTotals()
        activity.showToast("Bid added for $bidValue!")
    }
}
