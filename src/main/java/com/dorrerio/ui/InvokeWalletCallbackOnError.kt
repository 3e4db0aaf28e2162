/*
 * Runs the optional wallet error callback and does nothing when it is null.
 */
package com.dorrerio.ui

suspend fun invokeWalletCallbackOnError(callback: (() -> Unit)?) {
    callback?.invoke()
}
