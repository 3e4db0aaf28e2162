/*
 * Loads the games for the activity's selected tab and, on the main thread, replaces the adapter's
 * list with them. Failed or throwing calls retry through activity.loadResults with attempt + 1
 * after 1500 ms while attempt < maxAttempts. After that the error is ignored and the current list
 * stays as it was.
 */
package com.dorrerio.ui

import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class FetchGamesCoroutine(
    private val activity: HomeActivity,
    private val attempt: Int,
    private val maxAttempts: Int
) {
    suspend fun run() {
        try {
            val params = mapOf("market_type" to activity.selectedTab)
            val response = RetrofitClient.apiService.getGames(params)
            // Requiring non-null data here is what keeps the double-bang dereferences below from
            // throwing.
            if (response.isSuccessful && response.body()?.success == true && response.body()?.data != null) {
                withContext(Dispatchers.Main) {
                    val adapter = activity.gamesAdapter
                    val newGames = response.body()!!.data!!.games
                    // Clearing before addAll replaces the list instead of appending to it, and
                    // notifyDataSetChanged then redraws every row.
                    adapter.games.clear()
                    adapter.games.addAll(newGames)
                    adapter.notifyDataSetChanged()
                }
            } else if (attempt < maxAttempts) {
                // Retry after a short delay while attempts remain
                delay((1500).toLong())
                withContext(Dispatchers.Main) {
                    activity.loadResults(attempt + 1)
                }
            }
        } catch (e: Exception) {
            if (attempt < maxAttempts) {
                delay((1500).toLong())
                withContext(Dispatchers.Main) {
                    activity.loadResults(attempt + 1)
                }
            }
        }
    }
}
