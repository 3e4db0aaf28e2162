/*
 * Fetches the app settings with no parameters and stores the returned share link on the activity,
 * on the main thread. The class wraps the call as a suspend lambda over a CoroutineScope that it
 * does not use.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchSettings(context: BasePageActivity) {
    try {
        val apiService = RetrofitClient.apiService
        val params: Map<String, String> = emptyMap()
        val response = apiService.getSettings(params)
        withContext(Dispatchers.Main) {
            if (response.isSuccessful()) {
                val body = response.body()
                if (body != null && body.success) {
                    val data = body.data
                    if (data != null) {
                        // A null link is stored as an empty string. A failed response, a false
                        // success flag, null data or any exception keeps the earlier shareLink.
                        context.shareLink = data.shareLink ?: ""
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Failed to fetch settings
    }
}

class FetchSettingsCoroutine(private val context: BasePageActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fetchSettings(context)
}
