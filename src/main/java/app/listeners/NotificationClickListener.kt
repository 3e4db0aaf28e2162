package app.listeners

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorrerio.ui.AddFundsActivity
import com.dorrerio.ui.ChangePasswordActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Index 0: WhatsApp support from Add Funds. Any other index: the change-password button. */
class NotificationClickListener(private val index: Int, private val target: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            0 -> {
                val activity = target as AddFundsActivity
                // Add Funds keeps the support WhatsApp number in lastAmountText.
                val number = activity.lastAmountText
                if (number.isBlank()) {
                    activity.showToast("WhatsApp not available")
                    return
                }
                try {
                    val url = "https://wa.me/" + number.replace(Regex("[^0-9]"), "") + "?text=Hello, I need help with the app"
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    activity.showToast("Could not open WhatsApp")
                }
            }
            else -> {
                val activity = target as ChangePasswordActivity
                val current = activity.currentPasswordField.text.toString().trim()
                val newPassword = activity.newPasswordField.text.toString().trim()
                val confirm = activity.confirmPasswordField.text.toString().trim()
                val error = when {
                    current.isEmpty() -> "Enter current password"
                    newPassword.length < 4 -> "New password must be at least 4 characters"
                    newPassword != confirm -> "Passwords do not match"
                    else -> null
                }
                if (error != null) {
                    activity.showToast(error)
                    return
                }
                activity.progressBar.visibility = View.VISIBLE
                activity.changeButton.isEnabled = false
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    ChangePasswordCoroutine(activity, current, newPassword).changePassword()
                }
            }
        }
    }
}
