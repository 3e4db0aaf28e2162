/*
 * Refreshes the settings, then writes the withdrawal limits and withdrawal time into the withdraw
 * screen. Each view is updated only if both the content container and that view exist. The limits
 * default to 500 and 50000.
 */
package app.listeners

import android.widget.TextView
import com.dorrerio.R
import com.dorrerio.ui.WithdrawFundsActivity

suspend fun loadWithdrawLimits(activity: WithdrawFundsActivity) {
    activity.settingsManager.fetchSettings()

    activity.contentContainer?.findViewById<TextView>(R.id.tvWithdrawLimits)?.let {
        it.text = "Min: ₹${activity.settingsManager.prefs.getInt("min_withdraw", 500)} | " +
            "Max: ₹${activity.settingsManager.prefs.getInt("max_withdraw", 50000)}"
    }

    activity.contentContainer?.findViewById<TextView>(R.id.tvWithdrawTime)?.let {
        it.text = activity.settingsManager.getWithdrawTime()
    }
}
