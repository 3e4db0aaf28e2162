/*
 * Loads app settings from the API, saves them to the "app_settings_prefs" SharedPreferences with a
 * default for each key, and then passes the data to the activity on the main thread. On a failed
 * response or an exception, it waits 1.5 seconds and asks the activity to retry, but only while
 * attempt < maxAttempts. The function never loops itself; the activity's retry methods must call
 * it again.
 */
package com.dorrerio.ui

import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun fetchSettings(activity: HomeActivity, attempt: Int, maxAttempts: Int) {
    try {
        val settingsResp = RetrofitClient.apiService.getSettings(emptyMap())
        val s = settingsResp.body()
        // Needs HTTP success, a non-null body and the body's own success flag. A successful
        // response with null data does nothing and does not retry.
        if (settingsResp.isSuccessful && s != null && s.success) {
            val sdata = s.data
            if (sdata != null) {
                val prefs = activity.getSharedPreferences("app_settings_prefs", android.content.Context.MODE_PRIVATE)
                val ed = prefs.edit()
                // toIntOrNull falls back on non-integer text too, so "100.5" or "abc" stores the
                // default 100.
                ed.putInt("min_deposit", sdata.minDeposit?.toIntOrNull() ?: 100)
                ed.putInt("max_deposit", sdata.maxDeposit?.toIntOrNull() ?: 50000)
                ed.putInt("min_withdraw", sdata.minWithdraw?.toIntOrNull() ?: 500)
                ed.putInt("max_withdraw", sdata.maxWithdraw?.toIntOrNull() ?: 50000)
                ed.putInt("min_transfer", sdata.minTransfer?.toIntOrNull() ?: 100)
                ed.putInt("max_transfer", sdata.maxTransfer?.toIntOrNull() ?: 10000)
                ed.putInt("min_bid", sdata.minBid?.toIntOrNull() ?: 10)
                ed.putInt("max_bid", sdata.maxBid?.toIntOrNull() ?: 10000)
                ed.putInt("welcome_bonus", sdata.welcomeBonus?.toIntOrNull() ?: 0)
                ed.putString("withdraw_open_time", sdata.withdrawOpenTime ?: "09:00")
                ed.putString("withdraw_close_time", sdata.withdrawCloseTime ?: "18:00")
                ed.putString("share_link", sdata.shareLink ?: "")
                ed.putString("website", sdata.website ?: "")
                ed.putLong("last_fetch_time", System.currentTimeMillis())
                // apply() writes in the background, so a read straight after still sees the new
                // values in memory.
                ed.apply()
                android.util.Log.d("HomeActivity", "Settings saved: minBid=${sdata.minBid}, maxBid=${sdata.maxBid}, minWithdraw=${sdata.minWithdraw}")
                // The activity callbacks touch the UI, so they must run on Main.
                withContext(Dispatchers.Main) {
                    activity.settingsShareLink(sdata)
                }
            }
        } else if (attempt < maxAttempts) {
            delay(1500L)
            withContext(Dispatchers.Main) {
                activity.settingsRetryAfterFailure(attempt)
            }
        }
    } catch (e: Exception) {
        android.util.Log.e("HomeActivity", "Error fetching settings: ${e.message}")
        // Once attempt reaches maxAttempts, the error is only logged and no retry happens.
        if (attempt < maxAttempts) {
            delay(1500L)
            withContext(Dispatchers.Main) {
                activity.settingsRetryAfterError(attempt)
            }
        }
    }
}
