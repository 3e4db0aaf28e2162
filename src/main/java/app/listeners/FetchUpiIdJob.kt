/*
 * Fetches contact details from the API and, back on the main dispatcher, stores a UPI id on the
 * activity as its pendingNote. FetchUpiIdJob is a suspending function object. It makes the request
 * in the context it is invoked in, then passes the Response to ApplyUpiResult, whose execute
 * touches the activity and so is run inside withContext(Dispatchers.Main). Any exception from the
 * request or from applying the result is logged, not rethrown.
 */
package app.listeners

import android.util.Log
import com.dorrerio.network.ContactResponse
import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.AddFundsActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchUpiIdJob(private val activity: AddFundsActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = RetrofitClient.apiService.getContact(emptyMap())
            withContext(Dispatchers.Main) { ApplyUpiResult(response, activity).execute() }
        } catch (e: Exception) {
            Log.e("AddFunds", "Failed to fetch UPI: " + e.message)
        }
    }

    class ApplyUpiResult(
        private val response: Response<ContactResponse>,
        private val activity: AddFundsActivity
    ) {
        fun execute() {
            // Both the HTTP status and the body's success flag must hold; otherwise pendingNote
            // keeps whatever value it had.
            if (response.isSuccessful && response.body()?.success == true) {
                val data = response.body()?.data
                if (data != null) {
                    // Prefer the configured UPI id, fall back to the manual one
                    val upiId = data.upiId?.takeIf { it.isNotBlank() }
                        ?: data.manualUpi?.takeIf { it.isNotBlank() } ?: ""
                    // Example: upiId "  " with manualUpi "a@b" gives "a@b", because the blank id
                    // is dropped by takeIf.
                    activity.pendingNote = upiId
                    Log.d("AddFunds", "UPI ID loaded: ${activity.pendingNote}")
                }
            }
        }
    }
}
