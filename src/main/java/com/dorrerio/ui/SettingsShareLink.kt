/*
 * Stores the share link from settings, or an empty string when the server sends none.
 */
package com.dorrerio.ui

import com.dorrerio.network.SettingsData

fun HomeActivity.settingsShareLink(data: SettingsData) {
    shareLink = data.shareLink ?: ""
}
