/*
 * Starts loadBanners again, passing attempt plus one as the next attempt.
 */
package com.dorrerio.ui

fun HomeActivity.settingsRetryAfterError(attempt: Int) {
    loadBanners(attempt + 1)
}
