package app.utils

import android.content.Context
import android.content.SharedPreferences
import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Server settings cached in "app_settings_prefs" (the keys FetchSettings.kt writes). */
class SettingsManager(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("app_settings_prefs", Context.MODE_PRIVATE)

    class AmountValidationResult(val message: String, val allowed: Boolean) {
        val isValid: Boolean get() = allowed
    }

    val minBid: Int get() = prefs.getInt("min_bid", 10)
    val maxBid: Int get() = prefs.getInt("max_bid", 10000)

    /** Refreshes the cache from getSettings; on failure the cached values stay. Safe on any dispatcher. */
    suspend fun fetchSettings() = withContext(Dispatchers.IO) {
        try {
            val d = RetrofitClient.apiService.getSettings(emptyMap()).body()?.takeIf { it.success }?.data ?: return@withContext
            prefs.edit()
                .putInt("min_deposit", d.minDeposit?.toIntOrNull() ?: 100).putInt("max_deposit", d.maxDeposit?.toIntOrNull() ?: 50000)
                .putInt("min_withdraw", d.minWithdraw?.toIntOrNull() ?: 500).putInt("max_withdraw", d.maxWithdraw?.toIntOrNull() ?: 50000)
                .putInt("min_transfer", d.minTransfer?.toIntOrNull() ?: 100).putInt("max_transfer", d.maxTransfer?.toIntOrNull() ?: 10000)
                .putInt("min_bid", d.minBid?.toIntOrNull() ?: 10).putInt("max_bid", d.maxBid?.toIntOrNull() ?: 10000)
                .putInt("welcome_bonus", d.welcomeBonus?.toIntOrNull() ?: 0)
                .putString("withdraw_open_time", d.withdrawOpenTime ?: "09:00").putString("withdraw_close_time", d.withdrawCloseTime ?: "18:00")
                .putString("share_link", d.shareLink ?: "").putString("website", d.website ?: "")
                .putLong("last_fetch_time", System.currentTimeMillis()).apply()
        } catch (_: Exception) {
        }
    }

    /** Points between min_bid and max_bid (both inclusive) pass. */
    fun validateAmount(points: Int): AmountValidationResult = when {
        points < minBid -> AmountValidationResult("Minimum bid amount is ₹$minBid", false)
        points > maxBid -> AmountValidationResult("Maximum bid amount is ₹$maxBid", false)
        else -> AmountValidationResult("Valid amount", true)
    }

    fun getWithdrawTime(): String =
        "Withdraw Time: ${prefs.getString("withdraw_open_time", "09:00")} - ${prefs.getString("withdraw_close_time", "18:00")}"

    fun closedMessage(): String =
        "Withdrawals are closed now. ${getWithdrawTime()}"
}
