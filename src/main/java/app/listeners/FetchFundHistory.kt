/*
 * Loads wallet transactions for a mobile number and date, and turns each into a passbook row with
 * a title, a description, the amount and two balances. The caller's current balance is the
 * starting point, and each entry's effect is undone in turn to find the balance before it.
 * isCreditEntry decides the direction of every entry, and that direction feeds both the balance
 * math and the title. An empty result shows the empty view, while a failed response or any
 * exception shows a toast.
 */
package app.listeners

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.PassbookActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.absoluteValue

/** Whether a ledger entry adds to the balance: by its type ("received"/"paid"), else by its mode. */
fun isCreditEntry(typeRaw: String, modeRaw: String) = when {
    // Type takes precedence over mode, so type "paid" with mode "deposit" counts as a debit.
    typeRaw == "received" -> true
    typeRaw == "paid" -> false
    // Without a recognised type, only deposit and winning count as credits; every other mode,
    // admin included, is a debit.
    modeRaw == "deposit" || modeRaw == "winning" -> true
    else -> false
}

suspend fun fetchFundHistory(mobile: String, date: String, activity: PassbookActivity, balance: Double) {
    try {
        val response = RetrofitClient.apiService.getWalletHistory(mapOf("mobile" to mobile, "date" to date))
        withContext(Dispatchers.Main) {
            if (response.isSuccessful) {
                // A successful response with a null body or null data is treated as an empty list,
                // not as an error.
                val items = response.body()?.data?.items ?: emptyList()
                if (items.isEmpty()) {
                    activity.emptyTransactionsView.visibility = View.VISIBLE
                    activity.transactionList.visibility = View.GONE
                } else {
                    // Holds the balance after the entry being processed, starting from the balance
                    // passed in.
                    var running = balance
                    val rows = items.map { t ->
                        val statusLower = (t.status ?: "").lowercase()
                        val success = statusLower == "success"
                        // Commas are stripped and the sign dropped, so "-1,250.50" becomes 1250.5;
                        // a missing or unparsable amount counts as 0.
                        val amt = (t.amount?.replace(",", "")?.toDoubleOrNull() ?: 0.0).absoluteValue
                        val typeRaw = (t.type ?: "").lowercase()
                        val modeRaw = (t.mode ?: "").lowercase()
                        val isCredit = isCreditEntry(typeRaw, modeRaw)
                        // Only entries whose status is "success", in any case, move the balance;
                        // for others both balances in the row are equal.
                        val effect = if (!success) 0.0 else if (isCredit) amt else -amt
                        // Undoes this entry: with running at 500, a successful 200 credit gives
                        // 300 and a 200 debit gives 700.
                        val closeBal = running - effect
                        val desc = buildString {
                            val mode = t.mode?.takeIf { it.isNotBlank() }
                            val status = t.status?.takeIf { it.isNotBlank() }
                            // Mode and status are joined with a bullet when both are non-blank;
                            // otherwise whichever one exists is used, or empty text.
                            append(if (mode != null && status != null) "$mode • $status" else mode ?: status ?: "")
                        }
                        val remark = t.remark ?: ""
                        // Rules are tried in order, so a debit whose remark contains "Bid Placed"
                        // or starts with "Game " becomes a bid before its mode is checked. When no
                        // game name is found, the plain label is used.
                        val title = when {
                            (remark.contains("Bid Placed", ignoreCase = true) || remark.startsWith("Game ", ignoreCase = true)) && !isCredit ->
                                PassbookActivity.extractGameName(remark)?.let { "Bid Placed - $it" } ?: "Bid Placed"
                            modeRaw == "winning" -> PassbookActivity.extractGameName(remark)?.let { "Won - $it" } ?: "Game Winning"
                            modeRaw == "deposit" -> "Wallet Recharge"
                            modeRaw == "withdraw" -> "Withdrawal"
                            modeRaw == "bid" -> PassbookActivity.extractGameName(remark)?.let { "Bid Placed - $it" } ?: "Bid Placed"
                            // An admin entry can be a credit only through its type being
                            // "received", because the admin mode alone counts as a debit.
                            modeRaw == "admin" && isCredit -> "Credit by Admin"
                            modeRaw == "admin" && !isCredit -> "Debit by Admin"
                            isCredit -> "Credit"
                            else -> "Debit"
                        }
                        val row = PassbookActivity.PassbookRow(
                            title, amt, isCredit, desc,
                            t.date ?: "", t.time ?: "", closeBal, running, statusLower
                        )
                        // The next item starts from this earlier balance, so the balances only
                        // line up when items arrive latest first.
                        running = closeBal
                        row
                    }
                    activity.emptyTransactionsView.visibility = View.GONE
                    activity.transactionList.visibility = View.VISIBLE
                    activity.transactionList.layoutManager = LinearLayoutManager(activity)
                    activity.transactionList.adapter = PassbookActivity.PassbookAdapter(rows)
                }
            } else {
                activity.showToast("Failed to load passbook")
            }
        }
    } catch (_: Exception) {
        withContext(Dispatchers.Main) { activity.showToast("Failed to load passbook") }
    }
}
