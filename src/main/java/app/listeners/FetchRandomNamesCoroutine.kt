/*
 * Builds a list of display names for the add-funds screen's notifications from a remote JSON
 * array, and replaces the screen's notificationNames with it on the main thread. If fetching or
 * parsing fails, a fixed list is appended instead. After either path clearNotifications is called
 * on the activity. The class wraps the call as a coroutine block.
 */
package app.listeners

import com.dorrerio.ui.AddFundsActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.random.Random

suspend fun fetchRandomNamesCoroutine(activity: AddFundsActivity) {
    try {
        // readText blocks the calling thread until the whole response is read; any I/O or JSON
        // error jumps to the fallback branch.
        val url = java.net.URL("https://random-indian-name-generator.vercel.app/api/random_names/30")
        val json = url.readText()
        val array = org.json.JSONArray(json)
        val names = ArrayList<String>()
        for (i in 0 until array.length()) {
            val obj = array.getJSONObject(i)
            val first = obj.optString("firstName", "")
            val last = obj.optString("lastName", "")
            // Entries without a firstName are skipped. Example: firstName "Asha" and lastName
            // "Rao" become "Asha R." or "Asha Rao". With an empty lastName, trim leaves just
            // "Asha".
            if (first.isNotEmpty()) {
                // Randomly shorten the last name to its initial
                val displayName = if (Random.nextBoolean() && last.isNotEmpty()) {
                    "$first ${last.first()}."
                } else {
                    "$first $last".trim()
                }
                names.add(displayName)
            }
        }
        withContext(Dispatchers.Main) {
            // On success the old names are cleared first, so the list holds only this fetch's
            // results, even if that is zero names.
            activity.notificationNames.clear()
            activity.notificationNames.addAll(names)
            activity.clearNotifications()
        }
    } catch (e: Exception) {
        // Fallback to hardcoded names
        withContext(Dispatchers.Main) {
            // Unlike the success path, nothing is cleared here, so the 20 fixed names are added
            // after any names already in the list.
            activity.notificationNames.addAll(listOf(
                "Rahul S.", "Priya Patel", "Amit K.", "Sneha Gupta",
                "Vikram Singh", "Anjali V.", "Rajesh Y.", "Pooja Joshi",
                "Suresh R.", "Kavita M.", "Deepak Nair", "Meera D.",
                "Rohit Sharma", "Neha G.", "Arjun P.", "Divya Kapoor",
                "Karan M.", "Ritu Singh", "Manish T.", "Swati Jain"
            ))
            activity.clearNotifications()
        }
    }
}

/**
 * Same wrapper shape as the contact fetch; the Continuation argument is ignored.
 */
class FetchRandomNamesCoroutine(private val activity: AddFundsActivity, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fetchRandomNamesCoroutine(activity)
}
