package app.listeners

import com.dorrerio.ui.SingleDigitBulkActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class SingleDigitSubmitCoroutine(
    private val mobile: String, private val total: Double, private val activity: SingleDigitBulkActivity,
    @Suppress("UNUSED_PARAMETER") c: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        placeBidBodies(mobile, total, digitBidBodies(mobile, activity.gameName, activity.gameType, activity.bids), activity.submitButton, activity::showMessage, activity::finish) {
            activity.bids.subList(0, it).clear(); activity.bidsAdapter.notifyDataSetChanged(); activity.updateTotals()
        }
}
