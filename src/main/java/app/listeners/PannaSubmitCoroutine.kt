package app.listeners

import com.dorrerio.ui.PannaActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** One placeBid per pana, game_type = the pana type (3/4/5), open_panna or close_panna by the bid's session. */
class PannaSubmitCoroutine(
    private val mobile: String, private val total: Double, private val activity: PannaActivity,
    @Suppress("UNUSED_PARAMETER") c: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = placeBidBodies(mobile, total, activity.bids.map {
        mapOf("mobile" to mobile, "game_name" to activity.gameName, "game_type" to activity.panaType.toString(), "amount" to it.points.toDouble(),
            "session" to it.session.lowercase(), (if (it.session.equals("open", true)) "open_panna" else "close_panna") to it.panna)
    }, activity.submitButton, activity::showMessage, activity::finish) {
        activity.bids.subList(0, it).clear(); activity.bidsAdapter.notifyDataSetChanged(); activity.updateTotals()
    }
}
