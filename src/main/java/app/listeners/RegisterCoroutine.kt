package app.listeners

import android.content.Intent
import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.HomeActivity
import com.dorrerio.ui.LoginActivity
import com.dorrerio.ui.SignupActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object RegisterCoroutine {
    suspend fun run(
        name: String,
        mobile: String,
        password: String,
        firebaseToken: String?,
        activity: SignupActivity
    ) {
        try {
            val response = RetrofitClient.apiService.register(
                mapOf(
                    "name" to name,
                    "mobile" to mobile,
                    "password" to password,
                    "firebase_token" to (firebaseToken ?: "")
                )
            )
            // Loading is cleared on the main thread before any outcome is handled, so every
            // response path ends the spinner.
            withContext(Dispatchers.Main) {
                activity.setLoading(false)
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()
                    val loginData = body?.data
                    if (body?.success == true && loginData != null) {
                        activity.prefManager.saveUser(
                            loginData.userId,
                            loginData.name,
                            loginData.mobile,
                            loginData.balance
                        )
                        // The login flag is written apart from saveUser. It is the only place here
                        // that marks the session logged in.
                        activity.prefManager.prefs.edit().putBoolean("is_logged_in", true).apply()
                        activity.showToast("Signup successful")
                        activity.startActivity(Intent(activity, HomeActivity::class.java))
                        // Finishing removes signup from the back stack, so Back cannot return to
                        // it.
                        activity.finish()
                    } else {
                        activity.showToast(body?.message ?: "Signup failed")
                        // An already registered account is sent to the login screen
                        if (body?.message?.contains("already", ignoreCase = true) == true) {
                            activity.startActivity(Intent(activity, LoginActivity::class.java))
                            activity.finish()
                        }
                    }
                } else {
                    // Non-2xx or empty-body responses show only the HTTP status code.
                    activity.showToast("Server error: ${response.raw().code}")
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // Network failures also clear loading, or the screen would stay blocked.
                activity.setLoading(false)
                activity.showToast("Network error: ${e.message}")
            }
        }
    }
}
