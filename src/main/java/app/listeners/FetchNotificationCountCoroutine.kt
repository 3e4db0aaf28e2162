/*
 * Reads the saved user id and last-seen notification id from shared preferences, asks the
 * notifications endpoint for the unread count, and shows or hides the activity's badge to match.
 * The class wraps the fetch as a suspend lambda taking a CoroutineScope, which it ignores. A
 * failed request, a false success flag or any exception leaves the badge as it was.
 */
package app.listeners

import android.view.View
import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchNotificationCount(context: BasePageActivity) {
    try {
        val prefs = context.getSharedPreferences("dream_matka_prefs", 0)
        // Missing preference values default to 0 for both ids.
        val lastSeenId = prefs.getInt("last_seen_notification_id", 0)
        val apiService = RetrofitClient.apiService
        val params = mutableMapOf<String, String>()
        params["user_id"] = prefs.getInt("user_id", 0).toString()
        params["last_seen_id"] = lastSeenId.toString()
        val response = apiService.getNotifications(params)
        // The request runs on the caller's dispatcher; only the view update is moved to Main,
        // because views must be changed on the UI thread.
        withContext(Dispatchers.Main) {
            if (response.isSuccessful()) {
                val body = response.body()
                if (body != null && body.success) {
                    // A missing data object counts as zero, which hides the badge.
                    val unreadCount = body.data?.unreadCount ?: 0
                    if (unreadCount > 0) {
                        context.notificationBadgeView.visibility = View.VISIBLE
                        // The label is capped, so 150 shows "99+" and 42 shows "42".
                        context.notificationBadgeView.setText(
                            if (unreadCount > 99) "99+" else unreadCount.toString()
                        )
                    } else {
                        context.notificationBadgeView.visibility = View.GONE
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Failed to fetch notification count
    }
}

class FetchNotificationCountCoroutine(private val context: BasePageActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fetchNotificationCount(context)
}
