/*
 * Loads the open and close digits already used for this game and mobile, replaces the activity's
 * two sets, then refreshes both displays.
 */
package app.listeners

import android.util.Log
import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.SingleDigitActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SingleDigitActivity.fetchUsedDigitsFromServer(mobile: String) {
    try {
        val response = RetrofitClient.apiService.getUsedDigits(
            mapOf(
                "mobile"    to mobile,
                "game_name" to gameName
            )
        )
        if (response.isSuccessful && response.body()?.success == true) {
            val data = response.body()?.data
            // The sets are swapped on the main thread before the update calls run, so those calls
            // see the server's values; a missing list becomes an empty set.
            withContext(Dispatchers.Main) {
                // Set open & close used digits from server response
                usedOpenDigits  = data?.openDigits?.toMutableSet()  ?: mutableSetOf()
                usedCloseDigits = data?.closeDigits?.toMutableSet() ?: mutableSetOf()
                updateOpenDigits()
                updateCloseDigits()
            }
        }
    } catch (e: Exception) {
        // Any failure is only logged, so the previous sets and displays stay as they were.
        Log.e("SingleDigitActivity", "Failed to fetch used digits", e)
    }
}
