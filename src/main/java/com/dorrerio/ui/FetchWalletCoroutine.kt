/*
 * Fetches the wallet balance for a mobile number and routes the outcome to HomeActivity helpers,
 * always on the main thread. A response with HTTP success and a true success flag goes to
 * updateWalletBalance. Any other result, or a thrown exception, waits 1500 ms and calls one of
 * three retry helpers while retries remain. Once retries are exhausted, it calls a callback helper
 * instead. The function itself never calls itself again. Any further attempt has to come from the
 * retry helpers.
 */
package com.dorrerio.ui

import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Retries after a short delay until maxRetries is reached.
suspend fun HomeActivity.fetchWalletCoroutine(
    mobile: String,
    retryCount: Int,
    maxRetries: Int,
    activity: HomeActivity,
    onSuccess: () -> Unit
) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))

        if (response.isSuccessful) {
            val body = response.body()
            // HTTP success alone is not enough. A null body or a false success flag also retries.
            // For example, retryCount 1 with maxRetries 3 waits and then calls retryWalletFetch,
            // passing retryCount unchanged.
            if (body != null && body.success) {
                withContext(Dispatchers.Main) {
                    updateWalletBalance(body, activity, onSuccess)
                }
            } else if (retryCount < maxRetries) {
                delay(1500L)
                withContext(Dispatchers.Main) {
                    retryWalletFetch(activity, onSuccess, retryCount)
                }
            } else {
                withContext(Dispatchers.Main) {
                    invokeWalletCallback(onSuccess)
                }
            }
        } else {
            // This is the inverse of the other branches' check. For example, retryCount 3 with
            // maxRetries 3 stops here and calls the error callback.
            if (retryCount >= maxRetries) {
                withContext(Dispatchers.Main) {
                    invokeWalletCallbackOnError(onSuccess)
                }
            } else {
                delay(1500L)
                withContext(Dispatchers.Main) {
                    retryWalletFetchAfterFailure(activity, onSuccess, retryCount)
                }
            }
        }
    } catch (e: Exception) {
        // A failure thrown by the call uses its own retry helper, separate from the HTTP-error
        // path.
        if (retryCount < maxRetries) {
            delay(1500L)
            withContext(Dispatchers.Main) {
                retryWalletFetchAfterError(activity, onSuccess, retryCount)
            }
        } else {
            withContext(Dispatchers.Main) {
                invokeWalletCallbackOnError(onSuccess)
            }
        }
    }
}
