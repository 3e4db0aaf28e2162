/*
 * Sends a profile update and then, on the main thread, restores the save button. On success it
 * stores the name in preferences and refreshes the profile header; otherwise it shows an error
 * toast. SaveProfileCoroutine wraps the function as a suspend lambda and ignores its Continuation
 * argument.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.ProfileActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveProfileCoroutine(mobile: String, name: String, email: String, activity: ProfileActivity) {
    try {
        val params = mutableMapOf("mobile" to mobile, "name" to name)
        // An empty email is left out of the map entirely rather than sent as a blank value.
        if (email.isNotEmpty()) params["email"] = email

        val response = RetrofitClient.apiService.updateProfile(params)
        withContext(Dispatchers.Main) {
            // The button is restored before the result is checked, so both outcomes and the catch
            // path leave it usable.
            activity.btnSaveProfile.isEnabled = true
            activity.btnSaveProfile.text = "Save Changes"

            // Success needs both an HTTP 2xx and a body whose success flag is exactly true; a null
            // body counts as failure.
            if (response.isSuccessful && response.body()?.success == true) {
                activity.showToast("Profile updated successfully")

                // Update local storage
                activity.prefManager.prefs.edit().putString("user_name", name).apply()
                // Example: "ravi" shows "R"; an empty name has no first char, so "U" is shown.
                activity.tvProfileInitial.text = name.firstOrNull()?.toString()?.uppercase() ?: "U"
                activity.tvProfileName.text = name
            } else {
                // The server's message is used when present, else the fixed fallback.
                val msg = response.body()?.message ?: "Failed to update profile"
                activity.showToast(msg)
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.btnSaveProfile.isEnabled = true
            activity.btnSaveProfile.text = "Save Changes"
            activity.showToast("Network error. Please try again.")
        }
    }
}

class SaveProfileCoroutine(private val mobile: String, private val name: String, private val email: String, private val activity: ProfileActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = saveProfileCoroutine(mobile, name, email, activity)
}
