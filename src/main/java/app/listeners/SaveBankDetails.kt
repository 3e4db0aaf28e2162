/*
 * Sends a user's bank account details to the server and reports the result on the bank details
 * screen. SaveBankDetails builds the request and then works on the main thread: it clears the
 * loading state, re-enables the save button, and either closes the screen or shows a message.
 * SaveBankDetailsCoroutine wraps this as a suspend lambda over a CoroutineScope.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.BankDetailsActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveBankDetails(
    private val mobile: String,
    private val accountHolder: String,
    private val accountNumber: String,
    private val ifsc: String,
    private val bankName: String,
    private val branch: String,
    private val activity: BankDetailsActivity
) {

    suspend fun saveBankDetails() {
        try {
            // The phonepe, gpay and paytm keys are always sent as empty strings alongside the bank
            // fields.
            val requestMap = mapOf(
                "mobile" to mobile,
                "account_holder" to accountHolder,
                "account_number" to accountNumber,
                "ifsc" to ifsc,
                "bank_name" to bankName,
                "branch" to branch,
                "phonepe" to "",
                "gpay" to "",
                "paytm" to ""
            )
            val response = RetrofitClient.apiService.saveBankDetails(requestMap)
            withContext(Dispatchers.Main) {
                // Both the response path and the exception path restore the loading indicator and
                // the save button, so the user can retry after a failure.
                activity.showLoading(false)
                activity.btnSave.isEnabled = true
                val body = response.body()
                if (response.isSuccessful && body?.success == true) {
                    activity.showToast("Bank details saved successfully")
                    // Success closes the screen; a failure keeps it open with the server message
                    // or a fallback text.
                    activity.finish()
                } else {
                    activity.showToast(body?.message ?: "Failed to save bank details")
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                activity.showLoading(false)
                activity.btnSave.isEnabled = true
                activity.showToast("Network error: ${e.message}")
            }
        }
    }
}

class SaveBankDetailsCoroutine(
    private val mobile: String, private val accountHolder: String, private val accountNumber: String, private val ifsc: String,
    private val bankName: String, private val branch: String, private val activity: BankDetailsActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used; the save runs in whichever coroutine invokes this lambda.
     */
    override suspend fun invoke(scope: CoroutineScope) = SaveBankDetails(mobile, accountHolder, accountNumber, ifsc, bankName, branch, activity).saveBankDetails()
}
