/*
 * After a failure, calls loadWallet with the same callback and attempt plus one.
 */
package com.dorrerio.ui

suspend fun retryWalletFetchAfterFailure(
    activity: HomeActivity,
    callback: (() -> Unit)?,
    attempt: Int
) {
    activity.loadWallet(callback, attempt + 1)
}
