/*
 * Asks the server whether a mobile number is registered and active, then moves the LoginActivity
 * form to the matching step. The network call runs on whichever dispatcher calls the function.
 * Every outcome, including an exception, is applied on Dispatchers.Main, and each one first clears
 * the loading state. MobileCheckTask wraps the function as a suspend lambda taking a
 * CoroutineScope; its Continuation argument is ignored.
 */
package app.listeners

import android.view.View
import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun checkMobileCoroutine(mobile: String, activity: LoginActivity) {
    try {
        // The request body is a one-key map holding the number as given, with no trimming or
        // validation here.
        val response = RetrofitClient.apiService.checkMobile(mapOf("mobile" to mobile))
        withContext(Dispatchers.Main) {
            // Loading is cleared before branching so that success, HTTP failure and the catch
            // block all end with it off.
            activity.setLoading(false)

            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                // A missing data object counts as a non-existent account with status "Inactive",
                // so it falls into the signup branch.
                val exists = body.data?.exists ?: false
                val status = body.data?.status ?: "Inactive"
                // The comparison ignores case, so "active" or "ACTIVE" both pass.
                val active = "Active".equals(status, true)

                if (exists && active) {
                    // Returning user → show password
                    activity.step = 2
                    activity.passwordSection.visibility = View.VISIBLE
                    activity.signupSection.visibility = View.GONE
                    activity.btnAction.text =  ("LOGIN")
                    activity.etPassword.requestFocus()
                } else if (!exists) {
                    // New user → show signup (name required)
                    activity.step = 3
                    activity.passwordSection.visibility = View.GONE
                    activity.signupSection.visibility = View.VISIBLE
                    activity.btnAction.text =  ("SIGN UP")
                    activity.etName.requestFocus()
                } else {
                    activity.showToast("Account inactive. Contact support.")
                }
            } else {
                // raw().message is the HTTP status message of the underlying response, not a
                // message from the body.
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

class MobileCheckTask(private val mobile: String, private val activity: LoginActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = checkMobileCoroutine(mobile, activity)
}
