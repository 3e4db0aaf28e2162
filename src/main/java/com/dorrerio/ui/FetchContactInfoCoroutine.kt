/*
 * Fetches contact details from the API and, on the main thread, stores the WhatsApp and Telegram
 * values on the activity. On an unsuccessful response or an exception, while attempt is below
 * maxAttempts, it waits 1500 ms and then calls activity.loadNotifications with attempt + 1. Once
 * the limit is reached, the failure is dropped and nothing is updated.
 */
package com.dorrerio.ui

import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class FetchContactInfoCoroutine(
    private val activity: HomeActivity,
    private val attempt: Int,
    private val maxAttempts: Int
) {
    suspend fun run() {
        try {
            val response = RetrofitClient.apiService.getContact(emptyMap())
            // Both the HTTP status and the body's success flag must pass, so a null body counts as
            // a failure.
            if (response.isSuccessful && response.body()?.success == true) {
                withContext(Dispatchers.Main) {
                    response.body()?.data?.let { data ->
                        activity.whatsappNumber = data.whatsapp ?: ""
                        activity.telegramLink = data.telegram ?: ""
                    }
                }
            } else if (attempt < maxAttempts) {
                // Retry after a short delay while attempts remain
                delay((1500).toLong())
                withContext(Dispatchers.Main) {
                    activity.loadNotifications(attempt + 1)
                }
            }
        } catch (e: Exception) {
            if (attempt < maxAttempts) {
                delay((1500).toLong())
                withContext(Dispatchers.Main) {
                    activity.loadNotifications(attempt + 1)
                }
            }
        }
    }
}
