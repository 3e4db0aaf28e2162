/*
 * Loads contact data from the backend and stores one field of it on the add-funds screen. The
 * request runs on the caller's dispatcher and the screen is updated on the main thread. The class
 * wraps the same call in a coroutine-block shape.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.AddFundsActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchContactInfoCoroutine(activity: AddFundsActivity) {
    try {
        val response = RetrofitClient.apiService.getContact(emptyMap())
        // Activity fields are written on the main thread; a failed response or a missing data
        // object leaves lastAmountText unchanged.
        withContext(Dispatchers.Main) {
            if (response.isSuccessful && response.body()?.success == true) {
                response.body()?.data?.let {
                    // A null whatsapp value is stored as an empty string.
                    activity.lastAmountText = it.whatsapp ?: ""
                }
            }
        }
    } catch (e: Exception) {
        // silent
    }
}

/**
 * Exposes the call as a suspend (CoroutineScope) -> Unit; the Continuation argument is never used.
 */
class FetchContactInfoCoroutine(private val activity: AddFundsActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fetchContactInfoCoroutine(activity)
}
