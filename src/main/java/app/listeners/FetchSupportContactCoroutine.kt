package app.listeners

import android.util.Log
import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.LoginActivity

suspend fun fetchSupportContactCoroutine(activity: LoginActivity) {
    try {
        val response = RetrofitClient.apiService.getContact(emptyMap())
        if (response.isSuccessful) {
            val data = response.body()?.data
            if (data != null) {
                // A null whatsapp is stored as "". A failed response or null data leaves
                // pendingValue unchanged.
                activity.pendingValue = data.whatsapp ?: ""
            }
        }
    } catch (e: Exception) {
        // Failures are only logged, and login carries on.
        Log.e("Login", "Failed to fetch support contact: ${e.message}")
    }
}
