package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.AddFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchContactInfoCoroutine(activity: AddFundsActivity) {
    try {
        val response = RetrofitClient.apiService.getContact(emptyMap())
        withContext(Dispatchers.Main) {
            if (response.isSuccessful && response.body()?.success == true) {
                response.body()?.data?.let {
                    activity.lastAmountText = it.whatsapp ?: ""
                }
            }
        }
    } catch (e: Exception) {
        // silent
    }
}
