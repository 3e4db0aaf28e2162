/*
 * Loads up to 200 results and, on the main thread, rebuilds resultsByName keyed by normalized game
 * name, then refreshes gamesAdapter. A failed answer or an exception calls loadStarlineResults
 * with attempt plus one after a 1.5 second pause, but only while attempt is below maxAttempts.
 */
package com.dorrerio.ui

import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun HomeActivity.fetchResults(attempt: Int, maxAttempts: Int) {
    try {
        val response = RetrofitClient.apiService.getResults(mapOf("limit" to "200"))
        if (response.isSuccessful) {
            val body = response.body()
            if (body?.success == true) {
                withContext(Dispatchers.Main) {
                    // Clearing first drops results missing from this answer, and when two results
                    // share a key, the later one in the list wins.
                    resultsByName.clear()
                    val list = body.data?.results ?: emptyList()
                    for (r in list) {
                        val key = normalizeGameName(r.gameName)
                        // Names that normalize to an empty string get no entry.
                        if (key.isNotEmpty()) resultsByName[key] = r
                    }
                    // The adapter reads resultsByName when it binds
                    gamesAdapter.notifyDataSetChanged()
                }
                return
            }
        }
        // Unsuccessful answer: try again after a short pause
        if (attempt < maxAttempts) {
            delay(1500L)
            withContext(Dispatchers.Main) { loadStarlineResults(attempt + 1) }
            return
        }
    } catch (e: Exception) {
        // Errors fall through to the retry below
    }
    if (attempt < maxAttempts) {
        delay(1500L)
        withContext(Dispatchers.Main) { loadStarlineResults(attempt + 1) }
    }
}
