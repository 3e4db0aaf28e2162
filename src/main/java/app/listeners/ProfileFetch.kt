/*
 * Fetches the user's profile by mobile number and fills the profile screen's views with it on the
 * main thread. Missing fields get fallbacks, and the account status also sets the color of its own
 * text. ProfileFetch wraps the call as a suspend lambda.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.ProfileActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchProfile(mobile: String, activity: ProfileActivity) {
    try {
        val response = RetrofitClient.apiService.getProfile(mapOf("mobile" to mobile))
        withContext(Dispatchers.Main) {
            val body = response.body()
            // An unsuccessful response, a false success flag or null data leaves the views
            // unchanged and shows no message.
            if (response.isSuccessful && body?.success == true) {
                body.data?.let {
                    // The name falls back to the stored user_name preference and then to "User".
                    val displayName = it.name ?: activity.prefManager.prefs.getString("user_name", null) ?: "User"
                    val email = it.email.orEmpty()
                    val joinedDate = it.joinedDate ?: "--"
                    val accountStatus = it.status ?: "Active"

                    // The initial is the name's first character in upper case, so "priya" gives
                    // "P". An empty name has no first character and gives "U".
                    activity.tvProfileInitial.text = displayName.firstOrNull()?.toString()?.uppercase() ?: "U"
                    activity.tvProfileName.text = displayName
                    activity.etProfileName.setText(displayName)
                    activity.etProfileEmail.setText(email)
                    activity.tvJoinedDate.text = joinedDate
                    activity.tvAccountStatus.text = accountStatus

                    // Status is compared in lower case, so "Active" and "ACTIVE" match alike.
                    // blocked and inactive share one color, and any other status gets a third.
                    // toInt turns each unsigned ARGB literal into the signed Int that setTextColor
                    // takes.
                    val statusColor = when (accountStatus.lowercase()) {
                        "active" -> 0xFF10B981.toInt()
                        "blocked", "inactive" -> 0xFFEF4444.toInt()
                        else -> 0xFF6B7280.toInt()
                    }
                    activity.tvAccountStatus.setTextColor(statusColor)
                }
            }
        }
    } catch (e: Exception) {
        // Failures are ignored; the profile views keep their current values
    }
}

class ProfileFetch(private val mobile: String, private val activity: ProfileActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fetchProfile(mobile, activity)
}
