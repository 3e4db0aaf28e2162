/*
 * Shows the response's balance in the main wallet text and the navigation header, then runs the
 * callback.
 */
package com.dorrerio.ui

import android.widget.TextView
import com.dorrerio.R
import com.dorrerio.network.WalletResponse

suspend fun updateWalletBalance(
    response: WalletResponse,
    activity: HomeActivity,
    callback: (() -> Unit)?
) {
    // Update main wallet balance
    val balance = response.data?.balance ?: "0"
    // If data or balance is missing, this shows "₹0". The balance string is shown without
    // formatting.
    activity.walletBalanceText.text = "₹$balance"

    // Also update nav header balance
    try {
        val navHeader = activity.navigationView.getHeaderView(0)
        val headerBalance = navHeader.findViewById<TextView>(R.id.headerBalance)
        headerBalance?.text = "₹ $balance"
    } catch (e: Exception) {
        // Ignore
    }
    // Runs even when the header update fails, because that exception is swallowed.
    callback?.invoke()
}
