/*
 * Loads the saved bank details for a mobile number from the API and fills the bank-details form
 * with them. On a successful reply, a failed reply or an exception, it hides the loading indicator
 * on the main dispatcher first.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.BankDetailsActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchBankDetails(mobile: String, activity: BankDetailsActivity) {
    try {
        val params = mapOf("mobile" to mobile, "action" to "get")
        val response = RetrofitClient.apiService.getBankDetails(params)
        withContext(Dispatchers.Main) {
            activity.showLoading(false)
            // The form is filled only when the HTTP call succeeds and the body reports success;
            // otherwise it stays unchanged and no message is shown.
            if (response.isSuccessful && response.body()?.success == true) {
                response.body()?.data?.let { data ->
                    activity.etAccountHolder.setText(data.accountHolder ?: "")
                    activity.etAccountNumber.setText(data.accountNumber ?: "")
                    activity.etIfsc.setText(data.ifsc ?: "")
                    activity.etBankName.setText(data.bankName ?: "")
                    activity.etBranch.setText(data.branch ?: "")
                }
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { activity.showLoading(false); activity.showToast("Failed to load bank details") }
    }
}

/**
 * Wraps fetchBankDetails as a suspend block taking a CoroutineScope, ignoring the scope it is
 * given.
 */
class BankDetailsFetchCoroutine(private val mobile: String, private val activity: BankDetailsActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fetchBankDetails(mobile, activity)
}
