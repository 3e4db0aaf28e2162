/*
 * Handles a forgot-password request on the login screen by asking the API whether the mobile
 * number is registered. A registered number opens a WhatsApp chat prefilled with the number, name
 * and a forgot-password note; an unregistered one switches the form to sign-up. Every UI change
 * runs on the main dispatcher, and loading is cleared on both the reply path and the
 * network-failure path.
 */
package app.listeners

import android.content.Intent
import android.net.Uri
import android.view.View
import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLEncoder

suspend fun handleForgotPassword(mobile: String, activity: LoginActivity) {
    try {
        val response = RetrofitClient.apiService.checkMobile(mapOf("mobile" to mobile))
        withContext(Dispatchers.Main) {
            activity.setLoading(false)
            if (response.isSuccessful && response.body() != null) {
                // The number counts as registered only when data.exists is exactly true, so a
                // missing data object sends the user to sign-up.
                val exists = response.body()?.data?.exists == true
                val name = response.body()?.data?.name ?: ""
                if (exists) {
                    // Number exists → open WhatsApp with a forgot-password message
                    try {
                        // Every non-digit is stripped from pendingValue, so the wa.me link gets a
                        // digits-only number.
                        val phone = activity.pendingValue.replace(Regex("[^0-9]"), "")
                        // trimIndent drops the shared indentation and the blank first and last
                        // lines; URLEncoder then form-encodes the text, turning spaces into "+"
                        // and newlines into escapes for the query string.
                        val msg = URLEncoder.encode("""
Number: $mobile
Name: $name
I forgot my password
            """.trimIndent(), "UTF-8")
                        val url = "https://wa.me/$phone?text=$msg"
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        // startActivity throws when no app can handle the link; the error is shown
                        // as a toast instead of ending the flow.
                        activity.showToast("Could not open WhatsApp: ${e.message}")
                    }
                } else {
                    // Number not registered → go to signup
                    activity.step = 3
                    activity.passwordSection.visibility = View.GONE
                    activity.signupSection.visibility = View.VISIBLE
                    activity.btnAction.text = "SIGN UP"
                    activity.etName.requestFocus()

                    activity.showToast("Number not registered. Please sign up.")
                }
            } else {
                // Covers both an HTTP error and an empty body, using the raw response's status
                // message.
                activity.showToast("Check failed: ${response.raw().message}")
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.setLoading(false)
            activity.showToast("Network error: ${e.message}")
        }
    }
}

/**
 * Wraps handleForgotPassword as a suspend block taking a CoroutineScope, ignoring the scope it is
 * given.
 */
class ForgotPasswordCoroutine(private val mobile: String, private val activity: LoginActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = handleForgotPassword(mobile, activity)
}
