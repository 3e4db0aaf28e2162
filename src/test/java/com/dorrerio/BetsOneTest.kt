/*
 * Drives the Jodi, Jodi Bulk, SP DP TP, Single Digit and Single Digit Bulk screens under
 * Robolectric against Backend. Each test signs in one user with a balance, opens a screen with
 * market extras, types into fields, clicks buttons, and waits for the toast each step should give.
 * The success tests end by comparing the balance and the recorded bids with what was submitted.
 * The refusal tests check that the balance and the screen stayed as they were.
 */
package com.dorrerio

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.listeners.BidRecord
import com.dorrerio.ui.JodiActivity
import com.dorrerio.ui.JodiBulkActivity
import com.dorrerio.ui.SPDPTPActivity
import com.dorrerio.ui.SingleDigitActivity
import com.dorrerio.ui.SingleDigitBulkActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.util.concurrent.TimeUnit
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Bets I and II: Jodi, SP DP TP, Jodi Bulk, Single Digit, Single Digit Bulk against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class BetsOneTest {
    /**
     * Every test signs in this one number, so the balance and the bid history read below all
     * belong to it.
     */
    private val mobile = "9000000001"

    /**
     * Runs before every test; each test then seeds its own balance with Backend.signedIn.
     */
    @Before
    fun setUp() = Backend.start()

    /** Starts [cls] with the extras GamePlayActivity.openGameType sends: seed market 1 (opening soon) or 2 (open time passed). */
    private fun <T : Activity> open(cls: Class<T>, label: String, gtype: Int, market: Int = 1): T {
        // Market 1 gets the time clockIn returns as its open time, so the Open session is still
        // available. Market 2 gets "12:00 AM", a time that has already passed in any day.
        val opens = clockIn()
        val i = Intent(RuntimeEnvironment.getApplication(), cls).putExtra("game_id", market)
            .putExtra("game_name", if (market == 1) "DREAM DAY" else "DREAM NIGHT").putExtra("game_type", label)
            .putExtra("gtype", gtype).putExtra("open_time", if (market == 1) opens else "12:00 AM")
            .putExtra("close_time", "11:59 PM").putExtra("close_session_only", false)
        // setup() drives the activity through create, start and resume, so the initial balance
        // request and timer are already running when the test goes on.
        return Robolectric.buildActivity(cls, i).setup().get()
    }

    /** Runs [action] and waits for the toast [msg]. */
    private fun expect(msg: String, action: () -> Unit) {
        // The toasts are reset first, so an earlier toast with the same text cannot satisfy the
        // wait.
        ShadowToast.reset()
        action()
        // The message shows the last toast seen, which names the check that refused the input
        // instead of the one expected.
        assertTrue("expected '$msg', got '${lastToast()}'", waitLong { lastToast() == msg })
    }

    /** waitUntil with room for the shared, busy test machine (~30 s). */
    private fun waitLong(done: () -> Boolean) = (1..3).any { waitUntil(done) }

    /** Ticks exactly the pana types [ids]. */
    private fun Activity.pick(vararg ids: String) =
        listOf("cbSinglePana", "cbDoublePana", "cbTriplePana").forEach { (view(it) as CheckBox).isChecked = it in ids }
    /**
     * The default "₹1000" matches Backend.signedIn(mobile, 1000), which most success tests use.
     */
    private fun shownBalance(a: Activity, b: String = "₹1000") = assertTrue(waitLong { a.text("tvBalance") == b })

    /** Lays out the list and clicks the remove control [id] of row [row]. */
    private fun removeRow(rv: RecyclerView, row: Int, id: String) {
        // A RecyclerView has no child rows until it is measured and laid out, so the test forces a
        // 1080 by 1920 pass here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        // getChildAt indexes laid-out children, which matches the adapter position only while
        // every row fits in the 1920 pixels. The control is looked up by name, so the same helper
        // serves both btnDelete and btnRemove rows.
        rv.getChildAt(row).findViewById<View>(rv.resources.getIdentifier(id, "id", rv.context.packageName)).performClick()
    }

    /** The user's bids as the stand-in recorded them. */
    private fun placed(): List<JsonObject> = (1..3).flatMap { page ->
        Backend.call("getWinnings", """{"mobile":"$mobile","page":$page}""").getAsJsonArray("data").map { it.asJsonObject }
    }

    private fun assertPlaced(balance: Double, session: String, vararg digits: String) {
        // A delta of 0.0 demands the exact balance, for example 1000 - 30 = 970 in the Jodi test.
        assertEquals(balance, Backend.balance(mobile), 0.0)
        // Digits are compared as sets, so neither their order nor a second copy of a placed digit
        // changes the result.
        assertEquals(digits.toSet(), placed().map { it["digit"].asString }.toSet())
        // Backend records sessions in lower case, so callers pass "open" or "close" rather than
        // the screen's "Open" or "Close".
        assertTrue(placed().all { it["session"].asString == session })
    }

    @Test
    fun jodiAddsRemovesAndPlacesBids() {
        Backend.signedIn(mobile, 1000)
        val a = open(JodiActivity::class.java, "Jodi", 2)
        shownBalance(a)
        // Advancing the looper by one second lets the countdown tick before its text is read. The
        // timer must show HH:MM:SS and not zero, because market 1 has not reached its open time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(a.timerView.text.matches(Regex("\\d{2}:\\d{2}:\\d{2}")) && a.timerView.text != "00:00:00")
        // Three bids of 20, 30 and 10 points. Removing row 1 drops jodi 34 at 30, which leaves 20
        // + 10 = 30 on jodis 12 and 56.
        for ((j, p) in listOf("12" to "20", "34" to "30", "56" to "10"))
            expect("Bid added!") { a.type("etJodi", j); a.type("etPoints", p); a.click("btnAdd") }
        expect("Bid removed") { removeRow(a.bidsList, 1, "btnDelete") }
        assertEquals("₹30", a.text("tvTotalPoints"))
        expect("Bids placed successfully!") { a.click("btnSubmit") }
        // A successful submit finishes the screen.
        assertTrue(a.isFinishing)
        assertPlaced(970.0, "open", "12", "56")
    }

    @Test
    fun jodiRefusesNoBidsLowPointsShortBalanceAndPassedOpenTime() {
        // A balance of 100 covers one 60-point bid but not two, so the submit below is refused at
        // 120.
        Backend.signedIn(mobile, 100)
        val a = open(JodiActivity::class.java, "Jodi", 2)
        expect("Please add at least one bid") { a.click("btnSubmit") }
        // 5 points is below the ₹10 minimum, so this jodi is not added and 12 can still be added
        // in the next step.
        expect("Minimum bid amount is ₹10") { a.type("etJodi", "12"); a.type("etPoints", "5"); a.click("btnAdd") }
        for (j in listOf("12", "34")) expect("Bid added!") { a.type("etJodi", j); a.type("etPoints", "60"); a.click("btnAdd") }
        expect("Insufficient balance. Available: ₹100.00") { a.click("btnSubmit") }
        assertFalse(a.isFinishing)
        // The refused submit must leave the balance untouched.
        assertEquals(100.0, Backend.balance(mobile), 0.0)
        // The reset is needed because the closed market toasts while the activity is still being
        // built.
        ShadowToast.reset()
        // Market 2's open time has passed, and Jodi needs the Open session, so the screen toasts
        // and finishes itself during setup.
        val closed = open(JodiActivity::class.java, "Jodi", 2, market = 2)
        assertEquals("Jodi betting requires Open session. Market is closed.", lastToast())
        assertTrue(closed.isFinishing)
    }

    @Test
    fun spDpTpFetchesPanasByDigitSumAndPlacesThem() {
        Backend.signedIn(mobile, 1000)
        val a = open(SPDPTPActivity::class.java, "SP DP TP", 3)
        shownBalance(a)
        // With all three types ticked, each fetch adds 12 + 9 + 1 = 22 panas, which the breakdown
        // text confirms.
        a.pick("cbSinglePana", "cbDoublePana", "cbTriplePana")
        val all = mutableSetOf<String>()
        for (d in 0..9) {
            // Clearing before each digit matters because fetches add to the list; without it the
            // breakdown would grow with every digit.
            a.click("btnClearAll")
            assertEquals("0 Panas", a.text("tvPanaCount"))
            a.type("etDigit", "$d")
            a.click("btnFetchPanas")
            assertEquals("SP: 12 | DP: 9 | TP: 1", a.text("tvPanaBreakdown"))
            // each table keeps its rule: a pana's digit sum ends in the digit it is listed under
            assertTrue(a.selectedPanas.all { p -> p.pana.sumOf { it - '0' } % 10 == d })
            a.selectedPanas.forEach { all.add(it.pana) }
        }
        // Ten digits of 22 panas give 220. A set of that size shows that no pana is listed under
        // two digits or two types.
        assertEquals(220, all.size)
        // The list now holds digit 9's 22 panas, so removing row 0 leaves 21.
        removeRow(a.rvPanas, 0, "btnRemove")
        assertEquals("21 Panas", a.text("tvPanaCount"))
        a.type("etPoints", "10")
        // 21 panas at ₹10 each give ₹210.
        assertEquals("21 Panas x ₹10 = ₹210", a.text("tvTotalPreview"))
        // Switching to Close and back to Open must keep the selection; Open is allowed because
        // market 1 has not reached its open time.
        a.click("btnCloseSession")
        assertEquals("Close", a.sessionMode)
        a.click("btnOpenSession")
        assertEquals("Open", a.sessionMode)
        assertEquals(21, a.selectedPanas.size)
        expect("21 bids placed successfully!") { a.click("btnSubmit") }
        assertTrue(a.isFinishing)
        // 21 bids at 10 cost 210, so 1000 leaves 790. The placed digits are exactly the panas
        // still selected.
        assertPlaced(790.0, "open", *a.selectedPanas.map { it.pana }.toTypedArray())
    }

    @Test
    fun spDpTpRefusesBadSubmitsAndKeepsToCloseAfterOpenTime() {
        Backend.signedIn(mobile, 100)
        val a = open(SPDPTPActivity::class.java, "SP DP TP", 3)
        // The empty list is checked before points or balance.
        expect("Please fetch panas first") { a.click("btnSubmit") }
        a.pick("cbSinglePana")
        a.type("etDigit", "1")
        a.click("btnFetchPanas")
        // 0 points is refused before the balance is read.
        expect("Please enter valid points") { a.type("etPoints", "0"); a.click("btnSubmit") }
        // Digit 1 brings 12 single panas; at 10 points each they cost 120, more than the 100
        // available.
        expect("Insufficient balance. Available: ₹100.00") { a.type("etPoints", "10"); a.click("btnSubmit") }
        assertFalse(a.isFinishing)
        // Market 2's open time has passed, so this screen starts in Close and keeps refusing Open.
        val b = open(SPDPTPActivity::class.java, "SP DP TP", 3, market = 2)
        assertEquals("Close", b.sessionMode)
        expect("Open session is closed. Closed at 12:00 AM") { b.click("btnOpenSession") }
        assertEquals("Close", b.sessionMode)
        // Only the triple pana whose digit sum ends in 3 is fetched, 111; at 10 points it leaves
        // 100 - 10 = 90.
        b.pick("cbTriplePana")
        b.type("etDigit", "3")
        b.click("btnFetchPanas")
        b.type("etPoints", "10")
        expect("1 bids placed successfully!") { b.click("btnSubmit") }
        assertPlaced(90.0, "close", "111")
    }

    @Test
    fun jodiBulkAddsTypedJodisAndPlacesThem() {
        Backend.signedIn(mobile, 1000)
        val a = open(JodiBulkActivity::class.java, "Jodi Bulk", 2)
        shownBalance(a)
        // A two-digit jodi is added as soon as it is typed. A single digit waits for Add, which
        // pads "5" to "05", as the list below shows.
        a.type("etJodi", "12")
        a.type("etJodi", "5")
        a.click("btnAdd")
        a.type("etJodi", "34")
        assertEquals(listOf("12", "05", "34"), a.jodis)
        // A repeat jodi is refused as soon as it is typed, without pressing Add.
        expect("Jodi 12 already added") { a.type("etJodi", "12") }
        // Row 1 holds "05", so 12 and 34 remain; at 25 points each they cost 50, which leaves 950.
        removeRow(a.rvJodis, 1, "btnDelete")
        assertEquals(listOf("12", "34"), a.jodis)
        a.type("etPoints", "25")
        assertEquals("₹50", a.text("tvTotalPoints"))
        expect("2 bids placed successfully!") { a.click("btnSubmit") }
        assertTrue(a.isFinishing)
        assertPlaced(950.0, "open", "12", "34")
    }

    @Test
    fun jodiBulkRefusesEmptyInputShortBalanceAndPassedOpenTime() {
        Backend.signedIn(mobile, 100)
        val a = open(JodiBulkActivity::class.java, "Jodi Bulk", 2)
        // An empty field and an empty list each give their own toast.
        expect("Please enter a Jodi number") { a.click("btnAdd") }
        expect("Please add at least one Jodi") { a.click("btnSubmit") }
        a.type("etJodi", "12")
        a.type("etJodi", "34")
        expect("Please enter valid points") { a.type("etPoints", "0"); a.click("btnSubmit") }
        // Two jodis at 60 cost 120 against the 100 available.
        expect("Insufficient balance. Available: ₹100.00") { a.type("etPoints", "60"); a.click("btnSubmit") }
        assertEquals(100.0, Backend.balance(mobile), 0.0)
        ShadowToast.reset()
        // The closed market finishes during setup, so the toast is read after open returns, which
        // is why the toasts were reset above.
        assertTrue(open(JodiBulkActivity::class.java, "Jodi Bulk", 2, market = 2).isFinishing)
        assertEquals("Jodi betting requires Open session. Market is closed.", lastToast())
    }

    @Test
    fun singleDigitPlacesBidsAndCapsDigitsUsedToday() {
        Backend.signedIn(mobile, 1000)
        val a = open(SingleDigitActivity::class.java, "Single Digit", 1)
        shownBalance(a)
        // Bids on 5, 7 and 9 at 20, 30 and 10 points.
        for ((d, p) in listOf("5" to "20", "7" to "30", "9" to "10"))
            expect("Bid added!") { a.type("etDigit", d); a.type("etPoints", p); a.click("btnAdd") }
        // Removing row 2 drops the 10-point bid on 9, which leaves 20 + 30 = 50 and a balance of
        // 950.
        expect("Bid removed") { removeRow(a.rvBids, 2, "btnDelete") }
        assertEquals("₹50", a.text("tvTotalPoints"))
        expect("2 bids placed successfully!") { a.click("btnSubmit") }
        assertTrue(a.isFinishing)
        assertPlaced(950.0, "open", "5", "7")
        // today's digits count toward the cap of different digits per session
        val b = open(SingleDigitActivity::class.java, "Single Digit", 1)
        // The second screen reads today's bids for this user from Backend, so waitLong allows for
        // that request.
        assertTrue(waitLong { b.text("tvOpenDigits") == "Open used: 5, 7" })
        // With 5 and 7 already used, digit 1 makes the third different digit and is accepted;
        // digit 2 would be a fourth.
        expect("Bid added!") { b.type("etDigit", "1"); b.type("etPoints", "10"); b.click("btnAdd") }
        expect("You can only bet on 3 different digits in Open session! Allowed: 1, 5, 7") {
            b.type("etDigit", "2"); b.type("etPoints", "10"); b.click("btnAdd")
        }
        // a bid without a session still hashes, equal to its copy
        assertEquals(1, hashSetOf(BidRecord(10, "1", "2", "Open", null), BidRecord(10, "1", "2", "Open", null)).size)
    }

    @Test
    fun singleDigitRefusesBadInputShortBalanceAndSwitchesToClose() {
        Backend.signedIn(mobile, 100)
        val a = open(SingleDigitActivity::class.java, "Single Digit", 1)
        expect("Please add at least one bid") { a.click("btnSubmit") }
        // Points alone are not enough: the empty digit field is checked first.
        expect("Please enter digit") { a.type("etPoints", "10"); a.click("btnAdd") }
        // "12" parses as a number but is refused because it is two characters.
        expect("Please enter a single digit (0-9)") { a.type("etDigit", "12"); a.type("etPoints", "10"); a.click("btnAdd") }
        expect("Minimum bid amount is ₹10") { a.type("etDigit", "3"); a.type("etPoints", "5"); a.click("btnAdd") }
        // Two bids at 60 cost 120 against the 100 available, so the submit below is refused.
        for (d in listOf("3", "4")) expect("Bid added!") { a.type("etDigit", d); a.type("etPoints", "60"); a.click("btnAdd") }
        expect("Insufficient balance. Available: ₹100.00") { a.click("btnSubmit") }
        assertFalse(a.isFinishing)
        // Market 2's open time has passed, so the screen starts in Close, refuses Open, and places
        // the digit-8 bid in close for 10, leaving 90.
        val b = open(SingleDigitActivity::class.java, "Single Digit", 1, market = 2)
        assertEquals("Close", b.session)
        expect("Open session is closed. Closed at 12:00 AM") { b.click("btnOpenSession") }
        expect("Bid added!") { b.type("etDigit", "8"); b.type("etPoints", "10"); b.click("btnAdd") }
        expect("1 bids placed successfully!") { b.click("btnSubmit") }
        assertPlaced(90.0, "close", "8")
    }

    @Test
    fun singleDigitBulkAddsSelectedDigitsAndPlacesThem() {
        Backend.signedIn(mobile, 1000)
        val a = open(SingleDigitBulkActivity::class.java, "Single Digit Bulk", 1)
        shownBalance(a)
        // Digits 1, 2 and 3 are selected, and Add with 10 points makes one bid for each.
        listOf(1, 2, 3).forEach { a.digitViews[it].performClick() }
        assertEquals("3 selected", a.text("tvSelectedCount"))
        a.type("etPoints", "10")
        expect("3 bids added!") { a.click("btnAdd") }
        // Row 0 holds digit 1, so 2 and 3 remain at 10 each.
        expect("Bid removed") { removeRow(a.rvBids, 0, "btnDelete") }
        a.digitViews[4].performClick()
        // Reset clears only the pending selection of digit 4; the bids already added stay, so the
        // total is still ₹20 and the balance ends at 980.
        a.click("btnReset")
        assertEquals("0 selected", a.text("tvSelectedCount"))
        assertEquals("₹20", a.text("tvTotalPoints"))
        expect("2 bids placed successfully!") { a.click("btnSubmit") }
        assertTrue(a.isFinishing)
        assertPlaced(980.0, "open", "2", "3")
    }

    @Test
    fun singleDigitBulkRefusesNoDigitCapPointsShortBalanceAndOpenAfterItsTime() {
        Backend.signedIn(mobile, 100)
        val a = open(SingleDigitBulkActivity::class.java, "Single Digit Bulk", 1)
        expect("Please add at least one bid") { a.click("btnSubmit") }
        expect("Please select at least one digit") { a.click("btnAdd") }
        (0..2).forEach { a.digitViews[it].performClick() }
        // Digits 0 to 2 fill the three-digit cap for Open, so tapping a fourth digit is refused.
        expect("Max 3 different digits per session! 0 already used in Open.") { a.digitViews[3].performClick() }
        expect("Please enter valid points") { a.type("etPoints", "0"); a.click("btnAdd") }
        // Three bids at 50 cost 150 against 100, so the submit below is refused and the balance
        // stays at 100.
        expect("3 bids added!") { a.type("etPoints", "50"); a.click("btnAdd") }
        expect("Insufficient balance. Available: ₹100.00") { a.click("btnSubmit") }
        assertEquals(100.0, Backend.balance(mobile), 0.0)
        val b = open(SingleDigitBulkActivity::class.java, "Single Digit Bulk", 1, market = 2)
        // Past its open time, market 2 starts in Close and stays there after the refused Open
        // click.
        assertEquals("Close", b.sessionType)
        expect("Open session is closed. Closed at 12:00 AM") { b.click("btnOpenSession") }
        assertEquals("Close", b.sessionType)
    }
}
