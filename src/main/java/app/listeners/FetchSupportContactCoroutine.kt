/*
 * Fetches the support contact and stores its whatsapp value in the activity's pendingValue.
 * Failures are only logged, and nothing is switched to the main thread.
 */
package app.listeners

import android.util.Log
import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

suspend fun fetchSupportContactCoroutine(activity: LoginActivity) {
    try {
        val response = RetrofitClient.apiService.getContact(emptyMap())
        if (response.isSuccessful) {
            val data = response.body()?.data
            if (data != null) {
                // A null whatsapp is stored as an empty string, while a missing data object leaves
                // pendingValue unchanged.
                activity.pendingValue = data.whatsapp ?: ""
            }
        }
    } catch (e: Exception) {
        Log.e("Login", "Failed to fetch support contact: ${e.message}")
    }
}

class FetchSupportContactCoroutine(private val activity: LoginActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fetchSupportContactCoroutine(activity)
}
