/*
 * Calls activity.loadMarketStatus with count plus one, passing on the next number.
 */
package com.dorrerio.ui

internal class NotificationCountRetry(
    private val activity: HomeActivity,
    private val count: Int
) {
    fun run() {
        activity.loadMarketStatus(count + 1)
    }
}
