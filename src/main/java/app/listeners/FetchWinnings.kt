/*
 * Loads one page of winnings for a mobile number, date and filter, and hands the result to
 * WinningActivity.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.WinningActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchWinnings(mobile: String, date: String, filter: String, page: Int, activity: WinningActivity) {
    try {
        val response = RetrofitClient.apiService.getWinnings(
            mapOf("mobile" to mobile, "date" to date, "filter" to filter, "page" to page)
        )
        // Both the success and the error paths touch views, so they run on the main thread.
        withContext(Dispatchers.Main) {
            val body = response.body()
            // Null data on a successful response is shown as an empty page; a failed response
            // shows the server message or a fallback.
            if (response.isSuccessful && body?.success == true) activity.showWinnings(body.data ?: emptyList(), page, body.hasMore)
            else activity.showToast(body?.message ?: "Unable to load winnings")
        }
    } catch (e: Exception) {
        // Any exception gets one generic toast, and showWinnings is not called.
        withContext(Dispatchers.Main) { activity.showToast("Network error while loading winnings") }
    }
}
