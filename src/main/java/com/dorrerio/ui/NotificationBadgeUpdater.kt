/*
 * Shows the activity's notification badge with the count, capped so that 150 reads "99+", and
 * hides it when the count is zero or negative.
 */
package com.dorrerio.ui

import android.view.View

internal class NotificationBadgeUpdater(
    private val activity: HomeActivity,
    private val count: Int
) {
    fun run() {
        if (count > 0) {
            activity.notificationBadge.visibility = View.VISIBLE
            activity.notificationBadge.text = if (count > 99) "99+" else count.toString()
        } else {
            activity.notificationBadge.visibility = View.GONE
        }
    }
}
