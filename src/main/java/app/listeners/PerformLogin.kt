/*
 * Signs a user in with mobile, password and a stored push token, then saves the returned session
 * and opens the home screen. PerformLogin makes the request and posts every outcome to the main
 * thread. PasswordLoginTask wraps it as a suspend lambda over a CoroutineScope, so a launcher can
 * run it directly.
 */
package app.listeners

import android.content.Intent
import com.dorrerio.network.LoginRequest
import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.HomeActivity
import com.dorrerio.ui.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PerformLogin(
    private val mobile: String,
    private val password: String,
    private val activity: LoginActivity
) {

    suspend fun performLogin() {
        try {
            // The token is read from the activity's preferences and is null when none is stored.
            val response = RetrofitClient.apiService.login(LoginRequest(mobile, password, activity.prefManager.prefs.getString("firebase_token", null)))
            withContext(Dispatchers.Main) {
                // Loading is cleared first so the indicator stops on every outcome.
                activity.setLoading(false)
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    if (body.success && body.data != null) {
                        val user = body.data
                        // The session is saved before the home screen starts, and finish removes
                        // the login screen from the back stack.
                        activity.prefManager.saveUserSession(user.userId, user.name, user.mobile, user.balance)
                        activity.showToast(body.message ?: "Login successful!")
                        activity.startActivity(Intent(activity, HomeActivity::class.java))
                        activity.finish()
                    } else {
                        activity.showToast(body.message ?: "Login failed")
                    }
                } else {
                    // A non-2xx reply, or one with no body, shows only the HTTP status code.
                    activity.showToast("Server error: ${response.code()}")
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                activity.setLoading(false)
                activity.showToast("Network error: ${e.message}")
            }
        }
    }
}

class PasswordLoginTask(private val mobile: String, private val password: String, private val activity: LoginActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = PerformLogin(mobile, password, activity).performLogin()
}
