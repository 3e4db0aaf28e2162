/*
 * Reads the stored user id and last seen notification id, asks the server for notifications, and
 * passes the unread count (0 if absent) to NotificationBadgeUpdater on the main thread. A failed
 * answer or an exception leads to one NotificationCountRetry after a 1.5 second pause, but only
 * while attempt is below maxAttempts.
 */
package com.dorrerio.ui

import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun HomeActivity.fetchNotificationCount(attempt: Int, maxAttempts: Int) {
    try {
        val userId = prefManager.sharedPreferences.getInt("user_id", 0)
        val lastSeen = prefManager.sharedPreferences.getInt("last_seen_notification_id", 0)
        val response = RetrofitClient.apiService.getNotifications(
            mapOf("user_id" to userId.toString(), "last_seen_id" to lastSeen.toString())
        )
        if (response.isSuccessful) {
            val body = response.body()
            if (body?.success == true) {
                val unread = body.data?.unreadCount ?: 0
                withContext(Dispatchers.Main) {
                    NotificationBadgeUpdater(this@fetchNotificationCount, unread).run()
                }
                // Returning here skips the retry at the end.
                return
            }
        }
        // Unsuccessful answer: try again after a short pause
        if (attempt < maxAttempts) {
            delay(1500L)
            withContext(Dispatchers.Main) { NotificationCountRetry(this@fetchNotificationCount, attempt).run() }
            return
        }
    } catch (e: Exception) {
        // Errors fall through to the retry below
    }
    // With attempt 3 and maxAttempts 3, nothing runs and the function ends without touching the
    // badge.
    if (attempt < maxAttempts) {
        delay(1500L)
        withContext(Dispatchers.Main) { NotificationCountRetry(this@fetchNotificationCount, attempt).run() }
    }
}
