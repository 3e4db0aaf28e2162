package com.dorrerio.ui

/**
 * Fetches again with attempt plus one, keeping the same callback.
 */
private suspend fun retryWalletFetch(
    activity: HomeActivity,
    callback: (() -> Unit)?,
    attempt: Int
) {
    activity.fetchWallet(callback, attempt + 1)
}
