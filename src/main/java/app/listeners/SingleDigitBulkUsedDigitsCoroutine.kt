/*
 * Loads the open and close digits already used by this user for the activity's game. It replaces
 * both digit sets on the activity and redraws them on the main thread. Failures are only logged,
 * so the previous sets stay in place.
 */
package app.listeners

import android.util.Log
import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.SingleDigitBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun singleDigitBulkUsedDigitsCoroutine(
    userMobile: String,
    activity: SingleDigitBulkActivity
) {
    try {
        val response = RetrofitClient.apiService.getUsedDigits(
            mapOf(
                "mobile" to userMobile,
                "game_name" to activity.gameName
            )
        )
        // A failed HTTP status or a false success flag leaves the sets untouched.
        if (response.isSuccessful && response.body()?.success == true) {
            val data = response.body()?.data
            withContext(Dispatchers.Main) {
                // LinkedHashSet keeps the server's order and drops duplicates. A null list yields
                // an empty set.
                activity.openDigits = LinkedHashSet(data?.openDigits ?: emptyList())
                activity.closeDigits = LinkedHashSet(data?.closeDigits ?: emptyList())
                // The sets are assigned before the refresh calls, so the redraw uses the new data.
                activity.refreshOpenDigits()
                activity.refreshCloseDigits()
            }
        }
    } catch (e: Exception) {
        Log.e("SingleDigitBulk", "Failed to fetch used digits", e)
    }
}
