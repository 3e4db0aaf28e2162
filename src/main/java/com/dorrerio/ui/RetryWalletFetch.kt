/*
 * Calls activity.loadWallet again with the same callback and attempt plus one.
 */
package com.dorrerio.ui

suspend fun retryWalletFetch(
    activity: HomeActivity,
    callback: (() -> Unit)?,
    attempt: Int
) {
    activity.loadWallet(callback, attempt + 1)
}
