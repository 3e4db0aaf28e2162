/*
 * Loads the user's wallet history and shows only the successful deposits on the history screen.
 * fetchHistory requests up to 100 entries and then switches to the main thread, where it either
 * filters and displays them or shows an error toast. AddFundsHistoryFetch wraps that call as a
 * suspend lambda that a coroutine builder can run.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.AddFundsHistoryActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

suspend fun fetchHistory(phone: String, activity: AddFundsHistoryActivity) {
    try {
        val response = RetrofitClient.apiService.getWalletHistory(mapOf("mobile" to phone, "limit" to 100))
        withContext(Dispatchers.Main) {
            val body = response.body()
            if (response.isSuccessful && body?.success == true) {
                // Null data or items become an empty list, so a successful response with no
                // entries still calls showTransactions, with nothing in it. Null mode or status
                // becomes empty and the entry is dropped. Matching ignores case, so mode "Deposit"
                // with status "SUCCESS" is kept.
                val filtered = body.data?.items.orEmpty().filter {
                    it.mode?.lowercase(Locale.getDefault()).orEmpty() == "deposit" &&
                        it.status?.lowercase(Locale.getDefault()).orEmpty() == "success"
                }
                activity.showTransactions(filtered)
            } else {
                activity.showToast(body?.message ?: "Unable to load history")
            }
        }
    } catch (e: Exception) {
        // Any exception from the request lands here, including one thrown inside the main-thread
        // block, which withContext rethrows. It is reported on the main thread.
        withContext(Dispatchers.Main) { activity.showToast("Network error while loading history") }
    }
}

class AddFundsHistoryFetch(private val phone: String, private val activity: AddFundsHistoryActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fetchHistory(phone, activity)
}
