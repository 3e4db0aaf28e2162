/*
 * Turns a UPI payment status into a toast on the add-funds screen. A "success" status first
 * records the deposit on the IO dispatcher through createDepositCoroutine, and the message reports
 * whether that worked. HandleUpiResponse wraps the same call as a suspend function on a
 * CoroutineScope.
 */
package app.listeners

import com.dorrerio.ui.AddFundsActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun handleUpiResponse(activity: AddFundsActivity, status: String, txnId: String?) {
    val msg = when (status) {
        "success" -> {
            val m = activity.prefManager.getMobile()
            val resp = activity.lastResponse
            val method = activity.lastMethod
            // The deposit is recorded only when the mobile number, the last response and a
            // non-blank method are all present; otherwise the payment is reported as not updated.
            val ok = if (m != null && resp != null && method?.isNotBlank() == true) {
                withContext(Dispatchers.IO) { createDepositCoroutine(m, method, resp, "success", txnId) }
            } else false
            if (ok) "Payment successful! Balance updated." else "Payment successful but failed to update. Contact support."
        }
        "pending" -> "Payment failed - wrong UPI PIN. Please try again."
        else -> "Payment cancelled"
    }
    activity.showToast(msg)
}

/**
 * The Continuation constructor argument is accepted but never used.
 */
class HandleUpiResponse(private val activity: AddFundsActivity, private val status: String, private val txnId: String?, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = handleUpiResponse(activity, status, txnId)
}
