/*
 * Fetches contact details from the API and shows them on the support screen. The request runs in
 * the caller's context. Control then switches to the main thread to update the activity's fields
 * and text views. A failed HTTP status, a false success flag or a thrown exception all end in
 * showContactError.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.SupportActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FetchContactCoroutine {
    suspend fun run(activity: SupportActivity) {
        try {
            val response = RetrofitClient.apiService.getContact(emptyMap())
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body?.success == true) {
                        // A successful response without data leaves the screen unchanged
                        val data = body.data ?: return@withContext
                        // Missing fields are stored as empty strings, so the blank checks below
                        // show them as unavailable.
                        activity.phoneNumber = data.phone ?: ""
                        activity.whatsappNumber = data.whatsapp ?: ""
                        activity.telegramHandle = data.telegram ?: ""
                        activity.phoneText.text = if (activity.phoneNumber.isBlank()) "Not available" else activity.phoneNumber
                        activity.whatsappText.text = if (activity.whatsappNumber.isBlank()) "Not available" else activity.whatsappNumber
                        // Exactly one leading "@" is ensured, so "user" and "@user" both display
                        // as "@user".
                        activity.telegramText.text = if (activity.telegramHandle.isBlank()) "Not available" else "@${activity.telegramHandle.removePrefix("@")}"
                    } else {
                        activity.showContactError()
                    }
                } else {
                    activity.showContactError()
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { activity.showContactError() }
        }
    }
}
