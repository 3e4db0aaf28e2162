package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.JodiActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/** JodiActivity's balance load (as jodiBulkBalanceCoroutine is JodiBulkActivity's): the balance becomes maxLimit, the bid total's limit. */
class JodiBalanceTask(private val mobile: String, private val activity: JodiActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
            if (response.isSuccessful && response.body()?.success == true) {
                activity.maxLimit = response.body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                withContext(Dispatchers.Main) { activity.balanceView.text = "₹${String.format("%.0f", activity.maxLimit)}" }
            }
        } catch (e: Exception) {
            // Balance stays as it was when the request fails
        }
    }
}
