/*
 * Robolectric tests drive each drawer page (passbook, winnings, support, notice board, game rates,
 * profile, change password) against an HTTP backend that runs in the same process. setUp gives
 * every test a fresh backend and a signed-in user holding 1000, and pages are opened through the
 * full activity lifecycle. Page data arrives from network threads, so assertions poll with
 * waitUntil instead of reading views at once. Tests change backend state before or during a page's
 * life, either through direct API calls or by editing the backend's private data and seed by
 * reflection, then trigger a reload by refresh, tab click or resume and check what the page shows.
 */
package com.dorrerio

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.listeners.BasePageActivity
import com.dorrerio.network.RetrofitClient
import com.dorrerio.ui.ChangePasswordActivity
import com.dorrerio.ui.GameRatesActivity
import com.dorrerio.ui.HomeActivity
import com.dorrerio.ui.NoticeBoardActivity
import com.dorrerio.ui.PassbookActivity
import com.dorrerio.ui.ProfileActivity
import com.dorrerio.ui.SupportActivity
import com.dorrerio.ui.WinningActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
import stub.BackendStub
import java.time.LocalDate
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** The drawer pages: passbook, winnings, support, notice board, game rates, profile, change password. */
@RunWith(RobolectricTestRunner::class)
class PagesTest {
    /**
     * The signed-in user's mobile number, set in setUp and put into every request body these tests
     * build.
     */
    private lateinit var mobile: String

    @Before
    fun setUp() {
        // Restarting before each test gives it empty ledgers and a freshly loaded seed, so no test
        // sees another's bids or edits.
        Backend.start()
        // The 1000 deposit is the starting balance that the passbook and balance assertions count
        // from.
        mobile = Backend.signedIn("9000000001", 1000)
    }

    /**
     * setup() runs create, start, resume and visible, so the page has already fired its first load
     * when this returns.
     */
    private fun <T : Activity> open(c: Class<T>): T = Robolectric.buildActivity(c).setup().get()

    /** The stand-in's live seed (contact, rates, notifications), changed by tests before a page loads. */
    private fun serverDown() {
        // Binding port 0 takes a free port, and use closes the socket at once, so the base URL
        // points at a port where nothing listens and the page's next request fails to connect.
        RetrofitClient.baseUrl = "http://127.0.0.1:${java.net.ServerSocket(0).use { it.localPort }}/"
    }

    /**
     * Every bid is 10 on Single Digit; key chooses the open_digit or close_digit field and session
     * defaults to "open".
     */
    private fun bid(game: String, key: String, digit: String, session: String = "open") =
        Backend.call("placeBid", """{"mobile":"$mobile","game_name":"$game","amount":"10","session":"$session","$key":"$digit","game_type":"Single Digit"}""")

    /** Each row of a list as its adapter binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(rv: RecyclerView): List<List<String>> {
        // The unchecked cast lets one generic adapter reference call createViewHolder and
        // bindViewHolder for whatever holder type the page's adapter uses.
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each position gets a new holder, bound as the adapter would bind it, so rows can be read
        // without the RecyclerView laying out children on screen.
        return (0 until a.itemCount).map { i -> a.createViewHolder(rv, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView.let(::screenTexts) }
    }

    /** Picks a day in the date picker that the page opened, as its OK button reports it. */
    private fun pickDate(c: Calendar) {
        // The cast throws if the latest dialog is not a DatePickerDialog, which makes the test
        // fail when the page opened something else.
        val d = ShadowDialog.getLatestDialog() as DatePickerDialog
        assertTrue(d.isShowing)
        // Calendar.MONTH is zero-based, the same convention the listener expects, so the picked
        // day reaches the page unchanged.
        shadowOf(d).onDateSetListenerCallback.onDateSet(d.datePicker, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
    }

    private fun pull(page: BasePageActivity) {
        // SwipeRefreshLayout exposes no getter for its refresh listener, so the private field is
        // read and called directly, as a pull-down gesture would call it.
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (f.get(page.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun passbookShowsDayWithRunningBalancePreviousDayAndPicker() {
        // Yesterday: the 1000 and a 200 deposit; today: a bid and a withdrawal request, still pending.
        Backend.call("createDeposit", """{"mobile":"$mobile","amount":"200","utr":"U2","status":"success"}""")
        // Reading the backend's private ledger lets the test backdate entries that the API stamps
        // with today's date.
        @Suppress("UNCHECKED_CAST")
        val ledger = BackendStub::class.java.getDeclaredField("txns").apply { isAccessible = true }.get(null) as List<JsonObject>
        // Only the two deposits exist at this point (1000 from setUp, 200 just above), so both
        // move to yesterday.
        ledger.forEach { it.addProperty("date", LocalDate.now().minusDays(1).toString()) }
        bid("DREAM DAY", "open_digit", "1")
        Backend.call("submitWithdraw", """{"mobile":"$mobile","amount":"600","method":"upi","remark":"x@upi"}""")
        val page = open(PassbookActivity::class.java)
        // Today holds two entries: the bid and the withdrawal request.
        assertTrue(waitUntil { page.transactionList.adapter?.itemCount == 2 })
        var r = rows(page.transactionList)
        // Rows run newest first. The pending withdrawal shows Open 1190 → Close 1190, so a pending
        // request leaves the running balance unchanged.
        assertTrue(r[0].toString(), r[0].containsAll(listOf("Withdrawal", "-₹600", "Open ₹1190 → Close ₹1190", "Pending")))
        // 1000 + 200 = 1200 opens today, and the 10 bid takes it to 1190.
        assertTrue(r[1].toString(), r[1].containsAll(listOf("Bid Placed - DREAM DAY", "-₹10", "Open ₹1200 → Close ₹1190", "Success")))
        assertEquals(View.VISIBLE, page.transactionList.visibility)

        // The previous day ends where today starts.
        page.view("btnPrevDay").performClick()
        // Waiting for "+₹200" in the first row makes sure the earlier day's list has replaced
        // today's before rows are read.
        assertTrue(waitUntil { rows(page.transactionList).first().contains("+₹200") })
        r = rows(page.transactionList)
        assertTrue(r[0].toString(), r[0].containsAll(listOf("Wallet Recharge", "+₹200", "Open ₹1000 → Close ₹1200")))
        // The first deposit starts from zero: Open 0 → Close 1000, then 1000 + 200 = 1200.
        assertTrue(r[1].toString(), r[1].containsAll(listOf("Wallet Recharge", "+₹1000", "Open ₹0 → Close ₹1000")))

        // Error path: the day before has no entries.
        page.view("btnPrevDay").performClick()
        // Two days back has no entries, so the empty view replaces the list.
        assertTrue(waitUntil { page.emptyTransactionsView.visibility == View.VISIBLE })
        assertEquals(View.GONE, page.transactionList.visibility)

        // The date picker brings today back.
        page.view("tvPassbookDate").performClick()
        pickDate(Calendar.getInstance())
        assertTrue(waitUntil { page.transactionList.visibility == View.VISIBLE })
        // The backend agrees: 1190, with the 600 withdrawal still not deducted.
        assertEquals(1190.0, Backend.balance(mobile), 0.0)
    }

    @Test
    fun winningsTabsPagesNextDayAndPicker() {
        // 22 bids in all: one on open digit 1 and twenty on open digit 2 for DREAM DAY, and one
        // close bid on DREAM NIGHT.
        bid("DREAM DAY", "open_digit", "1")
        repeat(20) { bid("DREAM DAY", "open_digit", "2") }
        bid("DREAM NIGHT", "close_digit", "5", "close")
        Backend.call("declareResult", """{"game_id":1,"open_panna":"128"}""") // open digit 1

        val page = open(WinningActivity::class.java)
        val list = page.view("rvWinnings") as RecyclerView
        // The list loads 20 rows per page, so 22 bids show 20 and leave Load More visible.
        assertTrue(waitUntil { list.adapter!!.itemCount == 20 })
        assertEquals(View.VISIBLE, page.view("btnLoadMore").visibility)
        page.view("btnLoadMore").performClick()
        // The second page adds the last 2, and with nothing left the button hides.
        assertTrue(waitUntil { list.adapter!!.itemCount == 22 })
        assertEquals(View.GONE, page.view("btnLoadMore").visibility)

        page.view("tabWon").performClick()
        assertTrue(waitUntil { list.adapter!!.itemCount == 1 })
        // Only the digit-1 bid wins, shown as +₹95 on its 10 stake.
        assertTrue(rows(list)[0].toString(), rows(list)[0].containsAll(listOf("DREAM DAY - Single Digit", "+₹95", "Won")))
        page.view("tabLost").performClick()
        // The twenty digit-2 bids lose, while the DREAM NIGHT close bid stays unsettled.
        assertTrue(waitUntil { list.adapter!!.itemCount == 20 && rows(list).all { "Lost" in it } })
        page.view("tabPending").performClick()
        // The unsettled DREAM NIGHT bid is the only pending row.
        assertTrue(waitUntil { list.adapter!!.itemCount == 1 && "Bid Placed" in rows(list)[0] })

        // Error path: once that market's result settles the last bid, the Bid Placed filter has no rows.
        Backend.call("declareResult", """{"game_id":2,"close_panna":"139"}""")
        // Clicking the tab again reloads it from the server, which now has the close result.
        page.view("tabPending").performClick()
        assertTrue(waitUntil { list.adapter!!.itemCount == 0 && page.view("tvNoWinnings").visibility == View.VISIBLE })

        page.view("tabAll").performClick()
        // Back on All the page again shows its first 20 rows.
        assertTrue(waitUntil { list.adapter!!.itemCount == 20 })
        page.view("btnNextDay").performClick()
        // No bids fall on tomorrow, so the list is empty and tvNoWinnings shows.
        assertTrue(waitUntil { list.adapter!!.itemCount == 0 && page.view("tvNoWinnings").visibility == View.VISIBLE })
        page.view("tvWinningDate").performClick()
        pickDate(Calendar.getInstance())
        assertTrue(waitUntil { list.adapter!!.itemCount == 20 })
    }

    @Test
    fun supportShowsContactsAndOpensWhatsAppAndTelegram() {
        val page = open(SupportActivity::class.java)
        // The contact details load asynchronously, so the wait is on the last field that fills in.
        assertTrue(waitUntil { page.text("tvSupportTelegram") == "@dorrerio_support" })
        assertEquals("+91 90000 00001", page.text("tvSupportPhone"))
        assertEquals("+91 90000 00002", page.text("tvSupportWhatsapp"))
        page.view("btnSupportWhatsapp").performClick()
        // The WhatsApp link uses the WhatsApp number's digits without "+" or spaces and adds a
        // prefilled message.
        assertEquals("https://wa.me/919000000002?text=Hello, I need help with the app", shadowOf(page).nextStartedActivity.data.toString())
        page.view("btnSupportTelegram").performClick()
        assertEquals("https://t.me/dorrerio_support", shadowOf(page).nextStartedActivity.data.toString())
    }

    @Test
    fun supportMissingContactAndError() {
        // Blank WhatsApp and Telegram values in the seed are enough to make the page treat both
        // contacts as missing.
        Backend.seed().getAsJsonObject("contact").apply { addProperty("whatsapp", ""); addProperty("telegram", "") }
        val page = open(SupportActivity::class.java)
        assertTrue(waitUntil { page.text("tvSupportWhatsapp") == "Not available" })
        assertEquals("Not available", page.text("tvSupportTelegram"))
        page.view("btnSupportWhatsapp").performClick()
        assertEquals("WhatsApp not available", lastToast())
        page.view("btnSupportTelegram").performClick()
        assertEquals("Telegram not available", lastToast())
        // A missing contact shows a toast and starts no activity.
        assertEquals(null, shadowOf(page).nextStartedActivity)

        serverDown()
        pull(page)
        assertTrue(waitUntil { page.view("tvSupportError").visibility == View.VISIBLE })
        // After the failed reload the error view shows, and the phone number falls back to "Not
        // available" as well.
        assertEquals("Not available", page.text("tvSupportPhone"))
    }

    @Test
    fun noticeBoardShowsHtmlThenEmptyAfterRefresh() {
        val page = open(NoticeBoardActivity::class.java)
        // The card turns visible only once the notice text has loaded.
        assertTrue(waitUntil { page.view("noticeCard").visibility == View.VISIBLE })
        assertTrue(page.text("tvNoticeContent").startsWith("Welcome!"))
        // The notice is stored as HTML; rendered text keeps the words and drops the tags.
        assertFalse(page.text("tvNoticeContent").contains("<b>"))

        Backend.seed().getAsJsonObject("contact").addProperty("notice_board", "")
        pull(page)
        // A blank notice on refresh swaps the card for the empty view.
        assertTrue(waitUntil { page.view("emptyView").visibility == View.VISIBLE })
        assertEquals(View.GONE, page.view("noticeCard").visibility)
        // The refresh indicator must be cleared once the reload ends, even when nothing is shown.
        assertFalse(page.swipeRefresh.isRefreshing)
    }

    @Test
    fun gameRatesFromServerThenBuiltInOnFailure() {
        // The seed's rates gain an eighth entry, so server rates show as 8 cards.
        Backend.seed().getAsJsonArray("rates").add(JsonParser.parseString("""{"name":"SP Motor","bet":"10","win":"1500"}"""))
        val page = open(GameRatesActivity::class.java)
        val cards = page.view("ratesContainer") as android.view.ViewGroup
        assertTrue(waitUntil { cards.childCount == 8 })
        assertTrue(screenTexts(cards.getChildAt(7)).containsAll(listOf("SP Motor", "₹10", "₹1500")))

        serverDown()
        pull(page)
        // When the request fails, the page shows its built-in list of 7 rates and a "Network
        // error" toast.
        assertTrue(waitUntil { cards.childCount == 7 && lastToast() == "Network error" })
        assertTrue(screenTexts(cards.getChildAt(6)).containsAll(listOf("Full Sangam", "₹10", "₹100000")))
    }

    @Test
    fun profileLoadsAndSavesByMobile() {
        val page = open(ProfileActivity::class.java)
        // The profile loads asynchronously; waiting for the status shows the data has arrived.
        assertTrue(waitUntil { page.text("tvAccountStatus") == "Active" })
        // The user was registered in setUp, so the joined date is today.
        assertEquals(LocalDate.now().toString(), page.text("tvJoinedDate"))
        assertEquals("+91 $mobile", page.text("tvProfileMobile"))
        (page.view("etProfileName") as EditText).setText("Ravi Kumar")
        (page.view("etProfileEmail") as EditText).setText("ravi@example.com")
        page.view("btnSaveProfile").performClick()
        assertTrue(waitUntil { lastToast() == "Profile updated successfully" })
        assertEquals("Ravi Kumar", page.text("tvProfileName"))
        // Reading the profile back through the API checks that the save reached the server, not
        // just the screen.
        val saved = Backend.call("getProfile", """{"mobile":"$mobile"}""").getAsJsonObject("data")
        assertEquals("Ravi Kumar", saved.get("name").asString)
        assertEquals("ravi@example.com", saved.get("email").asString)
    }

    @Test
    fun profileRejectsShortNameAndBadEmail() {
        val page = open(ProfileActivity::class.java)
        (page.view("etProfileName") as EditText).setText("A")
        page.view("btnSaveProfile").performClick()
        // Validation runs before any request, so the toast is read at once with no waiting.
        assertEquals("Enter a valid name", lastToast())
        (page.view("etProfileName") as EditText).setText("Ravi")
        (page.view("etProfileEmail") as EditText).setText("ravi@")
        page.view("btnSaveProfile").performClick()
        assertEquals("Enter a valid email address", lastToast())
        // Neither rejected save changed the name stored at registration.
        assertEquals("Test User", Backend.call("getProfile", """{"mobile":"$mobile"}""").getAsJsonObject("data").get("name").asString)
    }

    /**
     * The form fields are nullable properties of the activity; !! fails the test if the page has
     * not created them.
     */
    private fun fillPasswords(page: ChangePasswordActivity, current: String, new: String, confirm: String) {
        page.currentPasswordField!!.setText(current)
        page.newPasswordField!!.setText(new)
        page.confirmPasswordField!!.setText(confirm)
        page.view("btnChangePassword").performClick()
    }

    @Test
    fun changePasswordChecksThenChanges() {
        val page = open(ChangePasswordActivity::class.java)
        fillPasswords(page, "1234", "5678", "5679")
        // A mismatch is caught on the device, so no wait is needed.
        assertEquals("Passwords do not match", lastToast())
        fillPasswords(page, "9999", "5678", "5678")
        // A wrong current password is rejected by the server, so this waits for the reply.
        assertTrue(waitUntil { lastToast() == "Current password is incorrect" })
        // After a failed request the button is enabled again so the user can retry.
        assertTrue(page.changeButton!!.isEnabled)
        fillPasswords(page, "1234", "5678", "5678")
        assertTrue(waitUntil { lastToast() == "Password changed successfully!" })
        // Logging in with the new password proves the server stored the change.
        assertTrue(Backend.call("login", """{"mobile":"$mobile","password":"5678"}""").get("success").asBoolean)
        // The first frame attaches the views, then the button's 1.5 s delay runs.
        repeat(2) { ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS) }
        assertTrue(page.isFinishing)
    }

    @Test
    fun drawerPagesShareBarsBalanceBackShareAndNavigation() {
        // All seven drawer pages share one base, so the same checks apply to each of them.
        val pages = listOf(PassbookActivity::class.java, WinningActivity::class.java, SupportActivity::class.java,
            NoticeBoardActivity::class.java, GameRatesActivity::class.java, ProfileActivity::class.java, ChangePasswordActivity::class.java)
        for (c in pages) {
            val p = open(c)
            // Each page's own bottom-nav and drawer ids must be the ones selected and checked on
            // open, and its title must match tvTitle.
            assertEquals(c.simpleName, p.getNavItemId(), p.bottomNavigation.selectedItemId)
            assertEquals(c.simpleName, p.getCheckedNavItemId(), p.navigationView.checkedItem!!.itemId)
            assertEquals(p.getPageTitle(), p.text("tvTitle"))
        }
        val page = open(PassbookActivity::class.java)
        // Both the wallet balance and the share link load asynchronously, so the wait covers both.
        assertTrue(waitUntil { page.text("tvWalletBalance") == "₹1000.00" && page.shareLink.isNotEmpty() })
        // The drawer header formats the same balance with a space after the ₹ sign.
        assertEquals("₹ 1000.00", page.headerBalanceView!!.text.toString())

        page.navigationView.menu.performIdentifierAction(R.id.nav_share, 0)
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared text ends with the link served by the backend.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://example.com/dorrerio"))

        page.bottomNavigation.selectedItemId = R.id.bottom_winning
        // Selecting another bottom item starts that page and finishes this one.
        assertEquals(WinningActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)

        // Back: an open drawer takes the first press; otherwise Back goes Home.
        val other = open(SupportActivity::class.java)
        other.drawerLayout.openDrawer(GravityCompat.START, false)
        other.onBackPressed()
        // With the drawer open, Back only closes it: no activity starts and the page stays.
        assertEquals(null, shadowOf(other).nextStartedActivity)
        assertFalse(other.isFinishing)
        val plain = open(GameRatesActivity::class.java)
        plain.onBackPressed()
        // With no drawer open, Back starts HomeActivity and finishes the page.
        assertEquals(HomeActivity::class.java.name, shadowOf(plain).nextStartedActivity.component!!.className)
        assertTrue(plain.isFinishing)
    }

    @Test
    fun unreadBadgeCountHiddenAtZeroAndCapped() {
        // The controller is kept so pause and resume can make the page count unread notifications
        // again.
        val ctl = Robolectric.buildActivity(NoticeBoardActivity::class.java).setup()
        val page = ctl.get()
        // The seed's notifications start with 2 unread for this user.
        assertTrue(waitUntil { page.notificationBadgeView.visibility == View.VISIBLE && page.text("tvNotificationBadge") == "2" })

        // commit() writes synchronously, so the new last-seen id is stored before the resume reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("dream_matka_prefs", 0).edit().putInt("last_seen_notification_id", 2).commit()
        ctl.pause().resume()
        // With last seen at id 2, nothing is unread and the badge hides.
        assertTrue(waitUntil { page.notificationBadgeView.visibility == View.GONE })

        val all = Backend.seed().getAsJsonArray("notifications")
        // 100 new notifications (ids 3 to 102) push the unread count past 99.
        for (i in 3..102) all.add(JsonParser.parseString("""{"id":$i,"user_id":0,"title":"t","message":"m"}"""))
        ctl.pause().resume()
        // Counts over 99 show as "99+".
        assertTrue(waitUntil { page.notificationBadgeView.visibility == View.VISIBLE && page.text("tvNotificationBadge") == "99+" })
    }
}
