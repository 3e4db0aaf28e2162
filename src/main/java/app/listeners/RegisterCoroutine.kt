/*
 * Sends a sign-up request and acts on the result for two screens. register posts the name, mobile,
 * password and firebase token as a map. On the main thread it then either saves the user and a
 * logged-in flag and opens HomeActivity, or shows the server's message. RegisterCoroutine and
 * RegisterTask are suspend function objects that call register with their activity's setLoading
 * and showToast. They differ only in where the firebase token comes from.
 */
package app.listeners

import android.content.Intent
import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.HomeActivity
import com.dorrerio.ui.LoginActivity
import com.dorrerio.ui.SignupActivity
import android.app.Activity
import app.utils.PrefManager
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The sign-up body shared by SignupActivity (RegisterCoroutine) and LoginActivity's sign-up step (RegisterTask). */
suspend fun register(
        name: String,
        mobile: String,
        password: String,
        firebaseToken: String?,
        activity: Activity,
        setLoading: (Boolean) -> Unit,
        showToast: (String) -> Unit
    ) {
        // Any exception from the call, such as a dropped connection or an unreadable body, lands
        // in the catch below, which also clears loading.
        try {
            val response = RetrofitClient.apiService.register(
                mapOf(
                    "name" to name,
                    "mobile" to mobile,
                    "password" to password,
                    "firebase_token" to (firebaseToken ?: "")
                )
            )
            // The callbacks and navigation touch views and activities, so they run on the main
            // thread.
            withContext(Dispatchers.Main) {
                // Loading is cleared before branching, so every outcome leaves the loading state
                // off.
                setLoading(false)
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()
                    val loginData = body?.data
                    if (body?.success == true && loginData != null) {
                        PrefManager(activity).saveUser(
                            loginData.userId,
                            loginData.name,
                            loginData.mobile,
                            loginData.balance
                        )
                        // The logged-in flag goes through the SharedPreferences editor with apply,
                        // which writes to disk asynchronously.
                        PrefManager(activity).prefs.edit().putBoolean("is_logged_in", true).apply()
                        showToast("Signup successful")
                        activity.startActivity(Intent(activity, HomeActivity::class.java))
                        // Finishing removes the sign-up screen, so Back from HomeActivity does not
                        // return to it.
                        activity.finish()
                    } else {
                        showToast(body?.message ?: "Signup failed")
                        // An already registered account is sent to the login screen
                        if (body?.message?.contains("already", ignoreCase = true) == true) {
                            activity.startActivity(Intent(activity, LoginActivity::class.java))
                            activity.finish()
                        }
                    }
                } else {
                    // This covers both non-2xx codes and a 2xx with no body. A 500 shows "Server
                    // error: 500", and an empty 200 shows "Server error: 200".
                    showToast("Server error: ${response.raw().code}")
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                setLoading(false)
                showToast("Network error: ${e.message}")
            }
        }
    }

class RegisterCoroutine(
    private val name: String, private val mobile: String, private val password: String,
    private val firebaseToken: String?, private val activity: SignupActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        register(name, mobile, password, firebaseToken, activity, activity::setLoading, activity::showToast)
}

/**
 * The token is read from the activity's prefs under "firebase_token". When it is absent, the value
 * is null, and register sends an empty string instead.
 */
class RegisterTask(private val name: String, private val mobile: String, private val password: String, private val activity: LoginActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = register(
        name, mobile, password, activity.prefManager.prefs.getString("firebase_token", null), activity, activity::setLoading, activity::showToast)
}
