/*
 * Requests the saved bank account for a mobile number and, on the main thread, stores a one-line
 * summary in the withdraw screen's bankDetails. A failed request, a null payload or an empty
 * account number leaves the previous value in place.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.WithdrawFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchBankDetails(mobile: String, activity: WithdrawFundsActivity) {
    // Any exception from the request or the UI update is swallowed with no message, so bankDetails
    // simply stays unchanged.
    try {
        val response = RetrofitClient.apiService.getBankDetails(mapOf("mobile" to mobile, "action" to "get"))
        withContext(Dispatchers.Main) {
            if (response.isSuccessful && response.body()?.success == true) {
                val d = response.body()!!.data ?: return@withContext
                val accountNumber = d.accountNumber ?: ""
                val ifsc = d.ifsc ?: ""
                val accountHolder = d.accountHolder ?: ""
                val bankName = d.bankName ?: ""
                // Only a non-empty account number produces a summary; other missing fields become
                // empty text, so account 123 with nothing else gives " |  | A/C: 123 | IFSC: ".
                if (accountNumber.isNotEmpty()) {
                    activity.bankDetails = "${accountHolder.ifEmpty { "" }} | ${bankName.ifEmpty { "" }} | A/C: $accountNumber | IFSC: $ifsc"
                }
            }
        }
    } catch (_: Exception) {}
}
