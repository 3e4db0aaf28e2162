/*
 * Submits a password change for the stored user id and reports the outcome on the given activity's
 * screen. changePassword sends one request, then switches to the main dispatcher to hide the
 * progress bar, re-enable the button and show a toast. It does this whether the call succeeded,
 * was rejected or threw. On success it also clears the three fields and closes the activity 1.5
 * seconds later.
 */
package app.listeners

import android.content.Context
import android.view.View
import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.ChangePasswordActivity
import kotlinx.coroutines.withContext

class ChangePasswordCoroutine(
    private val activity: ChangePasswordActivity,
    private val currentPassword: String,
    private val newPassword: String
) {
    suspend fun changePassword() {
        val mainDispatcher = kotlinx.coroutines.Dispatchers.Main

        try {
            // A missing user_id falls back to 0, which is sent as the string "0".
            val prefs = activity.getSharedPreferences("dream_matka_prefs", Context.MODE_PRIVATE)
            val api = RetrofitClient.apiService
            
            val response = api.changePassword(
                mapOf(
                    "user_id" to prefs.getInt("user_id", 0).toString(),
                    "current_password" to currentPassword,
                    "new_password" to newPassword
                )
            )

            withContext(mainDispatcher) {
                activity.progressBar.visibility = View.GONE
                activity.changeButton.isEnabled = true

                // Both the HTTP status and the body's success flag must hold, so a 2xx response
                // with success false or an empty body takes the error branch.
                if (response.isSuccessful && response.body()?.success == true) {
                    activity.showToast("Password changed successfully!")
                    // Clear fields
                    activity.currentPasswordField.text.clear()
                    activity.newPasswordField.text.clear()
                    activity.confirmPasswordField.text.clear()
                    // Go back
                    activity.changeButton.postDelayed({ activity.finish() }, 1500)
                } else {
                    val message = response.body()?.message ?: "Failed to change password"
                    activity.showToast(message)
                }
            }

        } catch (e: Exception) {
            withContext(mainDispatcher) {
                activity.progressBar.visibility = View.GONE
                activity.changeButton.isEnabled = true
                activity.showToast("Network error. Please try again.")
            }
        }
    }
}
