package com.dorrerio

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorrerio.ui.AddFundsActivity
import com.dorrerio.ui.AddFundsHistoryActivity
import com.dorrerio.ui.BankDetailsActivity
import com.dorrerio.ui.WalletActivity
import com.dorrerio.ui.WithdrawFundsActivity
import com.dorrerio.ui.WithdrawHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stub.BackendStub
import java.util.concurrent.TimeUnit

/** Wallet hub, add funds by UPI, deposit and withdraw histories, withdraw, bank details. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * PhonePe is installed only by the tests that pay through it; the test that installs Google
     * Pay picks PhonePe first to force the fallback path.
     */
    private val phonePe = "com.phonepe.app"
    private val gpay = "com.google.android.apps.nbu.paisa.user"

    @Before
    fun setUp() = Backend.start()

    /**
     * setup() takes the activity through create, start, resume and visible, so views exist and
     * first requests are already posted when this returns.
     */
    private inline fun <reified A : Activity> open(): A = Robolectric.buildActivity(A::class.java).setup().get()

    /** A UPI app as the package manager sees it: an activity that handles upi:// links. */
    private fun installUpiApp(pkg: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val cn = ComponentName(pkg, "$pkg.PayActivity")
        pm.addActivityIfNotPresent(cn)
        // Implicit activity resolution only matches filters that carry CATEGORY_DEFAULT, so
        // without that category the app would find no UPI handler.
        pm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("upi") })
    }

    /**
     * Runs main-looper tasks that fall due within the next ms milliseconds of paused clock, which
     * is how posted callbacks and delayed updates get to run.
     */
    private fun idle(ms: Long = 300) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * Advances the looper 50 ms at a time until some intent has been started; nextStartedActivity
     * removes that intent, so two calls in a row return two different launches.
     */
    private fun nextStarted(a: Activity): Intent? { var i: Intent? = null; waitUntil { idle(50); i = shadowOf(a).nextStartedActivity; i != null }; return i }

    /** Types [amount], picks the UPI card [card] and taps Pay. */
    private fun pay(a: AddFundsActivity, amount: String, card: String?) {
        (a.view("etAmount") as EditText).setText(amount)
        // A null card leaves the earlier UPI choice as it was, which the refusal test relies on to
        // reach "Select a UPI app" before any card is tapped.
        card?.let { a.view(it).performClick() }
        a.view("btnSubmitAddFunds").performClick()
    }

    /** Add Funds open for a signed-in user, with the receiver UPI id loaded from getContact. */
    private fun addFunds(): AddFundsActivity = open<AddFundsActivity>().also { a -> assertTrue(waitUntil { a.pendingNote.isNotEmpty() }) }

    /** The transaction list laid out (frames are paused) and read. */
    private fun rows(a: Activity): List<String> {
        val rv = a.view("rvTransactions") as RecyclerView
        // RecyclerView creates and binds no item views until it is measured and laid out, so the
        // rows would be empty without these two calls.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return screenTexts(rv)
    }

    private fun dialogText(id: String): String {
        val d = ShadowDialog.getLatestDialog()
        // Looks up the view id by name at run time, as the test cannot refer to R ids directly,
        // and reads it from the most recent dialog.
        return d.findViewById<TextView>(d.context.resources.getIdentifier(id, "id", d.context.packageName)).text.toString()
    }

    @Test
    fun walletHubShowsBalanceAndCardsOpenTheirScreens() {
        Backend.signedIn(funds = 1000)
        val wallet = open<WalletActivity>()
        assertTrue(waitUntil { wallet.text("tvWalletBalance") == "₹1000.00" })
        val cards = listOf("cardAddFunds" to AddFundsActivity::class, "cardWithdrawFunds" to WithdrawFundsActivity::class,
            "cardAddHistory" to AddFundsHistoryActivity::class, "cardWithdrawHistory" to WithdrawHistoryActivity::class,
            "cardBankDetails" to BankDetailsActivity::class)
        for ((card, screen) in cards) {
            wallet.view(card).performClick()
            idle()
            // Each click is checked against the intent it alone started, because nextStarted
            // consumed the previous card's launch.
            assertEquals(screen.java.name, nextStarted(wallet)!!.component!!.className)
        }
    }

    @Test
    fun walletHubShowsServerMessageWhenBalanceFails() {
        // A session for a user the backend does not know; the screen is expected to show the
        // server's failure message rather than a balance.
        app.utils.PrefManager(RuntimeEnvironment.getApplication()).saveUserSession(99, "Gone", "9111111111", "0")
        open<WalletActivity>()
        assertTrue(waitUntil { lastToast() == "User not found" })
    }

    @Test
    fun addFundsSendsUpiPayIntentToChosenAppOrChooser() {
        Backend.signedIn()
        installUpiApp(gpay)
        val a = addFunds()
        (a.view("gridQuickAmounts") as android.view.ViewGroup).getChildAt(1).performClick()
        assertEquals("500", a.text("etAmount"))
        pay(a, a.text("etAmount"), "upiPhonePe")
        // Only Google Pay has a upi handler here, so choosing PhonePe must fall back to a system
        // chooser over whatever apps can take the link.
        val chooser = nextStarted(a)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Selected UPI app not found. Showing available apps.", lastToast())
        pay(a, "500", "upiGpay")
        val intent = nextStarted(a)!!
        assertEquals(gpay, intent.`package`)
        val uri = intent.data!!
        assertEquals("upi", uri.scheme)
        assertEquals("dorrerio@upi", uri.getQueryParameter("pa"))
        assertEquals("500", uri.getQueryParameter("am"))
        assertEquals("INR", uri.getQueryParameter("cu"))
        assertTrue(uri.getQueryParameter("tr")!!.startsWith("DM"))
        a.onBackPressed()
        // Back on Add Funds starts the wallet hub explicitly instead of only closing the screen.
        assertEquals(WalletActivity::class.java.name, nextStarted(a)!!.component!!.className)
    }

    @Test
    fun addFundsLiveCountStopsWithTheScreen() {
        Backend.signedIn()
        val c = Robolectric.buildActivity(AddFundsActivity::class.java).setup()
        val live = c.get().tvLiveCount
        // After destroy, any repeating update of the live count should be cancelled; the 20-second
        // idle would let a still-scheduled one overwrite "gone".
        c.destroy()
        live.text = "gone"
        idle(20_000)
        assertEquals("gone", live.text.toString())
    }

    @Test
    fun upiSuccessCreditsTheDeposit() {
        val mobile = Backend.signedIn(funds = 1000)
        installUpiApp(phonePe)
        val a = addFunds()
        pay(a, "700", "upiPhonePe")
        val request = nextStarted(a)!!
        // Echoes the screen's own reference as txnRef so the answer matches the payment it
        // started; BackendStub's createDeposit credits by default (status "success"), giving 1000
        // + 700 = 1700.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("response", "txnId=T77&responseCode=00&Status=SUCCESS&txnRef=${a.lastResponse}"))
        assertTrue(waitUntil { lastToast() == "Payment successful! Balance updated." })
        assertEquals(1700.0, Backend.balance(mobile), 0.0)
    }

    @Test
    fun upiCancelledFailedOrPendingCreditsNothing() {
        val mobile = Backend.signedIn(funds = 1000)
        installUpiApp(phonePe)
        val a = addFunds()
        // Three answers: the app returning RESULT_CANCELED with no data, a FAILURE with code ZD,
        // and a FAILURE with code U69, each paired with the toast it must produce.
        val answers = listOf(null to "Payment cancelled", "Status=FAILURE&responseCode=ZD" to "Payment cancelled",
            "Status=FAILURE&responseCode=U69" to "Payment failed - wrong UPI PIN. Please try again.")
        for ((answer, toast) in answers) {
            pay(a, "700", "upiPhonePe")
            val request = nextStarted(a)!!
            // The first two answers give the same toast, so without a reset the wait for the
            // second would pass on the first one's toast.
            ShadowToast.reset()
            shadowOf(a).receiveResult(request, if (answer == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, answer?.let { Intent().putExtra("response", it) })
            assertTrue(toast, waitUntil { lastToast() == toast })
        }
        assertEquals(1000.0, Backend.balance(mobile), 0.0)
    }

    @Test
    fun addFundsRefusesBadAmountsMissingAppAndNoUpiApp() {
        Backend.signedIn()
        val a = addFunds()
        // Toasts change on every step, so no reset is needed; amounts bracket the limits named in
        // the messages, 50 under 100 and 60000 over 50000.
        val checks = listOf(Triple("", null, "Enter amount"), Triple("0", null, "Enter valid amount"),
            Triple("500", null, "Select a UPI app"), Triple("50", "upiPaytm", "Minimum deposit is ₹100"),
            Triple("60000", "upiPaytm", "Maximum deposit is ₹50000"))
        for ((amount, card, toast) in checks) {
            pay(a, amount, card)
            assertTrue(toast, waitUntil { lastToast() == toast })
        }
        // No UPI app is installed in this test, so launching Paytm fails, shows two messages, and
        // starts nothing.
        pay(a, "500", "upiPaytm")
        assertTrue(waitUntil { lastToast() == "Could not launch UPI app" })
        assertTrue(ShadowToast.showedToast("No UPI app found"))
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }

    @Test
    fun liveDepositsPanelShowsCountAndRowsFromBuiltInNames() {
        Backend.signedIn()
        val a = addFunds()
        assertTrue(a.text("tvLiveCount").endsWith(" people depositing right now"))
        val panel = a.view("notificationsContainer") as LinearLayout
        // Waits for at least two views in the panel before reading it, so both a name row and an
        // amount row can be present.
        assertTrue(waitUntil { panel.childCount >= 2 })
        val texts = screenTexts(panel)
        assertTrue(texts.toString(), texts.any { it in a.notificationNames } && texts.any { it.startsWith("+₹") })
        assertTrue(a.notificationNames.contains("Rahul S."))
    }

    @Test
    fun whatsappFromAddFundsOpensSupportChat() {
        Backend.signedIn()
        val a = addFunds()
        // Clicks only once lastAmountText has been filled, as the support message is built after
        // the screen's first data arrives.
        assertTrue(waitUntil { a.lastAmountText.isNotEmpty() })
        a.view("btnWalletWhatsapp").performClick()
        val intent = nextStarted(a)!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString, intent.dataString!!.startsWith("https://wa.me/919000000002?text="))
    }

    @Test
    fun addFundsHistoryListsSuccessfulDepositsOnly() {
        val mobile = Backend.signedIn(funds = 1000)
        // A pending deposit and a withdrawal request; BackendStub's createDeposit records a
        // non-success status as a ledger row without crediting, so only the 1000 should appear as
        // a successful deposit.
        Backend.call("createDeposit", """{"mobile":"$mobile","amount":"250","utr":"U2","status":"pending"}""")
        Backend.call("submitWithdraw", """{"mobile":"$mobile","amount":"600","method":"upi","remark":"x@upi"}""")
        val a = open<AddFundsHistoryActivity>()
        assertTrue(waitUntil { (a.view("rvTransactions") as RecyclerView).adapter != null })
        val texts = rows(a)
        assertTrue(texts.toString(), texts.containsAll(listOf("Deposit", "+₹1000.00", "Success")))
        assertFalse(texts.toString(), texts.any { it.contains("250") || it.contains("600") })
        a.onBackPressed()
        assertEquals(WalletActivity::class.java.name, nextStarted(a)!!.component!!.className)
    }

    @Test
    fun withdrawToBankAccountIsRequestedAndConfirms() {
        val mobile = Backend.signedIn(funds = 1000)
        // Bank details are saved before opening the screen so that choosing the bank option can
        // fill the payment details from them.
        Backend.call("saveBankDetails", """{"mobile":"$mobile","account_holder":"Test User","account_number":"12345","ifsc":"SBIN0000001","bank_name":"SBI","branch":"Main"}""")
        val a = open<WithdrawFundsActivity>()
        assertTrue(waitUntil { a.text("tvWithdrawLimits") == "Min: ₹500 | Max: ₹50000" && a.bankDetails.isNotEmpty() })
        a.view("optionBank").performClick()
        assertEquals("bank", a.paymentMethod)
        assertEquals("Test User | SBI | A/C: 12345 | IFSC: SBIN0000001", a.text("etPaymentDetails"))
        (a.view("etWithdrawAmount") as EditText).setText("600")
        a.view("btnWithdraw").performClick()
        assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals("Request Submitted!", dialogText("tvStatusTitle"))
        // The request waits as pending; the balance is unchanged until it is paid.
        val request = Backend.call("getWithdrawalHistory", """{"mobile":"$mobile"}""").getAsJsonObject("data").getAsJsonArray("items")[0].asJsonObject
        assertEquals(listOf("600.00", "pending"), listOf(request.get("amount").asString, request.get("status").asString))
        assertEquals(1000.0, Backend.balance(mobile), 0.0)
        ShadowDialog.getLatestDialog().findViewById<View>(a.resources.getIdentifier("btnStatusOk", "id", a.packageName)).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun withdrawRefusedWithoutBankOutsideHoursBelowMinOrAboveBalance() {
        val mobile = Backend.signedIn(funds = 1000)
        val a = open<WithdrawFundsActivity>()
        assertTrue(waitUntil { a.text("tvWithdrawLimits").startsWith("Min") })
        a.view("optionBank").performClick()
        (a.view("etWithdrawAmount") as EditText).setText("600")
        a.view("btnWithdraw").performClick()
        // No bank details have been saved for this user, so the bank option is refused with a
        // toast before any request is made.
        assertEquals("Please add bank details first", lastToast())
        a.view("optionUpi").performClick()
        (a.view("etPaymentDetails") as EditText).setText("me@upi")
        val cases = listOf("400" to "Minimum withdrawal is ₹500", "2000" to "Insufficient balance")
        for ((amount, message) in cases) {
            // Resetting makes getLatestDialog return the dialog opened by this attempt rather than
            // the one left from the previous case.
            ShadowDialog.reset()
            (a.view("etWithdrawAmount") as EditText).setText(amount)
            a.view("btnWithdraw").performClick()
            assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
            assertEquals("Withdrawal Not Allowed", dialogText("tvStatusTitle"))
            assertEquals(message, dialogText("tvStatusMessage"))
        }
        // BackendStub.settings returns the live seed object, so this edit reaches later
        // getSettings answers until the seed is loaded again. Open and close both at 00:00 leave
        // an empty window, because no time is both at or after 00:00 and before 00:00.
        BackendStub.settings().addProperty("withdraw_open_time", "00:00")
        BackendStub.settings().addProperty("withdraw_close_time", "00:00")
        ShadowDialog.reset()
        (a.view("etWithdrawAmount") as EditText).setText("600")
        a.view("btnWithdraw").performClick()
        assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals("Withdrawals are closed now. Withdraw Time: 00:00 - 00:00", dialogText("tvStatusMessage"))
        assertEquals(1000.0, Backend.balance(mobile), 0.0)
        assertFalse(a.isFinishing)
    }

    @Test
    fun withdrawHistoryListsRequests() {
        val mobile = Backend.signedIn(funds = 1000)
        Backend.call("submitWithdraw", """{"mobile":"$mobile","amount":"600","method":"upi","remark":"x@upi"}""")
        val a = open<WithdrawHistoryActivity>()
        assertTrue(waitUntil { (a.view("rvTransactions") as RecyclerView).adapter != null })
        val texts = rows(a)
        assertTrue(texts.toString(), texts.containsAll(listOf("Withdrawal", "-₹600.00", "Pending")))
        // BackendStub's getWithdrawalHistory keeps only rows whose mode is withdraw, so deposit
        // rows must not show here.
        assertFalse(texts.toString(), texts.contains("Deposit"))
    }

    @Test
    fun bankDetailsLoadAndSaveUnderTheMobile() {
        val mobile = Backend.signedIn()
        Backend.call("saveBankDetails", """{"mobile":"$mobile","account_holder":"Old Name","account_number":"111","ifsc":"SBIN0000001","bank_name":"SBI","branch":"Main"}""")
        val a = open<BankDetailsActivity>()
        assertTrue(waitUntil { a.text("etAccountHolder") == "Old Name" })
        assertEquals("SBIN0000001", a.text("etIfsc"))
        assertEquals(View.GONE, a.view("loadingOverlay").visibility)
        a.etAccountHolder.setText("New Name")
        a.etAccountNumber.setText("222333")
        // Lower-case input; BackendStub's saveBankDetails upper-cases the IFSC as well, so the
        // final check passes whether the screen or the backend converts it.
        a.etIfsc.setText("hdfc0001234")
        a.view("btnSaveBank").performClick()
        assertTrue(waitUntil { lastToast() != null })
        assertEquals("Bank details saved successfully", lastToast())
        assertTrue(a.isFinishing)
        val saved = Backend.call("getBankDetails", """{"mobile":"$mobile","action":"get"}""").getAsJsonObject("data")
        assertEquals("New Name", saved.get("account_holder").asString)
        assertEquals("HDFC0001234", saved.get("ifsc").asString)
    }

    @Test
    fun bankDetailsChecksHolderAndIfscLength() {
        val mobile = Backend.signedIn()
        val a = open<BankDetailsActivity>()
        // Lets the screen's first bank-details request finish; with nothing saved there is nothing
        // to load into the fields typed next.
        idle()
        a.etAccountNumber.setText("222333")
        a.etIfsc.setText("HDFC0001234")
        a.view("btnSaveBank").performClick()
        assertEquals("Account holder name is required", a.etAccountHolder.error?.toString())
        a.etAccountHolder.setText("New Name")
        a.etIfsc.setText("HDFC001")
        a.view("btnSaveBank").performClick()
        // Seven characters against the required 11, so validation stops at the IFSC field.
        assertEquals("IFSC code must be 11 characters", a.etIfsc.error?.toString())
        idle()
        // Both attempts were refused locally, so the backend still has no bank details for this
        // user and answers with a failure.
        assertFalse(Backend.call("getBankDetails", """{"mobile":"$mobile","action":"get"}""").get("success").asBoolean)
    }
}
