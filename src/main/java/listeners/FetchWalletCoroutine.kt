package listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.AddFundsActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Shows the wallet balance on Add Funds; runs on the lifecycle scope (Main), the call itself does not block. */
class FetchWalletCoroutine(private val activity: AddFundsActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val mobile = activity.prefManager.getMobile() ?: return
        try {
            val body = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile)).body()
            if (body?.success == true) activity.showWalletBalance(body.data?.balance)
        } catch (e: Exception) {
            // The shown balance stays as it is
        }
    }
}
