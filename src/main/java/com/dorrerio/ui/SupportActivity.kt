/*
 * Shows support contact details inside the BasePageActivity template by replacing the template's
 * content with the support layout and wiring the WhatsApp and Telegram buttons. Contacts are
 * fetched by FetchContactCoroutine on the IO dispatcher, both on create and whenever the template
 * asks for a refresh. showContactError puts placeholder text in all three fields and reveals the
 * error line.
 */
package com.dorrerio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.listeners.ActionClickListener
import app.listeners.BasePageActivity
import app.listeners.ClickDispatcher
import app.listeners.FetchContactCoroutine
import com.dorrerio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Support contacts from getContact, with WhatsApp and Telegram buttons. */
class SupportActivity : BasePageActivity() {

    /**
     * Start empty and are not set by the code in this class.
     */
    @JvmField var phoneNumber = ""
    @JvmField var whatsappNumber = ""
    @JvmField var telegramHandle = ""
    lateinit var phoneText: TextView
    lateinit var whatsappText: TextView
    lateinit var telegramText: TextView
    lateinit var errorView: TextView

    override fun getPageTitle(): String = "Support"
    override fun getSubtitle(): String = "We are here to help"
    override fun getNavItemId(): Int = R.id.bottom_home
    override fun getCheckedNavItemId(): Int = R.id.nav_support

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit views are assigned only here, so loadContacts, which reads errorView,
        // depends on contentContainer being non-null.
        contentContainer?.let { container ->
            container.removeAllViews()
            val content = LayoutInflater.from(this).inflate(R.layout.activity_support, container, false)
            container.addView(content)
            phoneText = content.findViewById(R.id.tvSupportPhone)
            whatsappText = content.findViewById(R.id.tvSupportWhatsapp)
            telegramText = content.findViewById(R.id.tvSupportTelegram)
            errorView = content.findViewById(R.id.tvSupportError)
            content.findViewById<View>(R.id.btnSupportWhatsapp).setOnClickListener(ClickDispatcher(6, this))
            content.findViewById<View>(R.id.btnSupportTelegram).setOnClickListener(ActionClickListener(this, 12))
        }
        loadContacts()
    }

    override fun refreshPage() {
        super.refreshPage()
        loadContacts()
    }

    fun loadContacts() {
        // Hides any earlier error before each new attempt, so a successful reload does not leave
        // it visible.
        errorView.visibility = View.GONE
        lifecycleScope.launch(Dispatchers.IO) { FetchContactCoroutine.run(this@SupportActivity) }
    }

    fun showContactError() {
        // All three fields get the same placeholder when the fetch fails.
        phoneText.text = "Not available"
        whatsappText.text = "Not available"
        telegramText.text = "Not available"
        errorView.visibility = View.VISIBLE
    }
}
