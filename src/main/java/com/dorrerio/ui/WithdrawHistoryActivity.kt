/*
 * Shows withdrawal history in the BasePageActivity template's transaction list. On create it reads
 * the stored mobile number and, if there is one, runs FetchWithdrawHistory on the IO dispatcher,
 * which receives this activity. No request is made when no mobile is stored.
 */
package com.dorrerio.ui

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.listeners.BasePageActivity
import app.listeners.FetchWithdrawHistory
import com.dorrerio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Withdrawal requests in the template's transaction list. */
class WithdrawHistoryActivity : BasePageActivity() {

    override fun getPageTitle(): String = "Withdraw History"
    override fun getSubtitle(): String = "Your withdrawal requests"
    override fun getNavItemId(): Int = R.id.bottom_wallet
    override fun getCheckedNavItemId(): Int = R.id.nav_wallet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the same preferences file and key that WinningActivity uses for the mobile number.
        val mobile = getSharedPreferences("dream_matka_prefs", MODE_PRIVATE).getString("user_mobile", null)
        if (mobile != null) {
            lifecycleScope.launch(Dispatchers.IO) { FetchWithdrawHistory(mobile, this@WithdrawHistoryActivity).fetchHistory() }
        }
    }
}
