/*
 * Checks a deposit amount against limits from the settings, builds a UPI payment link with a fresh
 * reference, and opens a UPI app to pay it. depositUpiLaunch refreshes the settings first so the
 * limit checks read current values. It then requires a saved token and a receiver id, and records
 * the reference and amount text on the activity. Finally it starts the payment with request code
 * 1001. DepositUpiLaunch adapts the call to a suspend lambda.
 */
package app.listeners

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.dorrerio.ui.AddFundsActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

suspend fun depositUpiLaunch(activity: AddFundsActivity, amount: Int, amountText: String) {
    activity.settingsManager.fetchSettings()
    val prefs = activity.settingsManager.prefs
    // Pairs a message with a validity flag. When the keys are absent the limits default to 100 and
    // 50000, so 99 fails the minimum while 100 and 50000 both pass.
    val (validationMessage, valid) = when {
        amount < prefs.getInt("min_deposit", 100) ->
            "Minimum deposit is \u20b9${prefs.getInt("min_deposit", 100)}" to false
        amount > prefs.getInt("max_deposit", 50000) ->
            "Maximum deposit is \u20b9${prefs.getInt("max_deposit", 50000)}" to false
        else -> "Valid deposit amount" to true
    }

    if (!valid) {
        activity.showToast(validationMessage)
        return
    }

    // lastStatus is used as the preferred app selection and must be non-null here, or !! throws.
    val selectedPackage = activity.lastStatus!!
    val token = activity.prefManager.getToken()
    if (token == null) {
        activity.showToast("User not logged in")
        return
    }

    val receiverVpa = activity.pendingNote
    if (receiverVpa.isBlank()) {
        activity.showToast("UPI receiver not configured yet.")
        return
    }

    // The reference is "DM", then the current time in milliseconds, then a six-digit random
    // number, cut to 30 characters. A 13-digit time gives 2+13+6=21 characters, so the cut leaves
    // it whole.
    val ref = "DM${System.currentTimeMillis()}${(100000..999999).random()}".take(30)
    activity.lastResponse = ref
    activity.lastMethod = amountText

    // The app name and the note are URI-encoded, and the same reference is used for both the note
    // and tr.
    val uri = Uri.parse(
        "upi://pay?pa=$receiverVpa&pn=${Uri.encode(activity.appName)}&tn=${Uri.encode("Deposit $ref")}&am=$amountText&cu=INR&tr=$ref",
    )

    val baseIntent = Intent(Intent.ACTION_VIEW).apply { data = uri }

    // Prefers the package that findUpiPackage picks for the selection. If there is none, it falls
    // back to a chooser over every app that can handle the link. If no app can, it reports none
    // and yields false.
    val launched = try {
        val packageToLaunch = activity.findUpiPackage(baseIntent, selectedPackage)
        if (!packageToLaunch.isNullOrBlank()) {
            val payIntent = Intent(Intent.ACTION_VIEW).apply {
                data = uri
                setPackage(packageToLaunch)
            }
            activity.startActivityForResult(payIntent, 1001)
            true
        } else {
            val availableApps = activity.packageManager.queryIntentActivities(baseIntent, 0)
            if (availableApps.isNotEmpty()) {
                activity.showToast("Selected UPI app not found. Showing available apps.")
                activity.startActivityForResult(Intent.createChooser(baseIntent, "Pay with UPI"), 1001)
                true
            } else {
                activity.showToast("No UPI app found")
                false
            }
        }
    } catch (e: ActivityNotFoundException) {
        activity.showToast("No UPI app found")
        false
    }

    // A failed launch adds this toast after the specific one already shown.
    if (!launched) {
        activity.showToast("Could not launch UPI app")
    }
}

class DepositUpiLaunch(private val activity: AddFundsActivity, private val amount: Int, private val amountText: String, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = depositUpiLaunch(activity, amount, amountText)
}
