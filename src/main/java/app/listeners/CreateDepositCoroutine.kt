/*
 * Sends a deposit record to the backend and reduces the outcome to a boolean: true only for an
 * HTTP success whose body reports success. Network and parsing errors yield false, while
 * cancellation still propagates.
 */
package app.listeners

import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.CancellationException

suspend fun createDepositCoroutine(mobile: String, amount: String, utr: String, status: String, txnId: String?): Boolean {
    return try {
        val body = mutableMapOf<String, String>()
        body["mobile"] = mobile
        body["amount"] = amount
        body["utr"] = utr
        body["status"] = status
        // txn_id is only sent when present and not blank, so the backend sees no key rather than
        // an empty value.
        if (!txnId.isNullOrBlank()) {
            body["txn_id"] = txnId
        }
        val response = RetrofitClient.apiService.createDeposit(body)
        response.isSuccessful && response.body()?.success == true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        false
    }
}
