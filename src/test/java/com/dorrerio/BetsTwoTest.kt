/*
 * Drives the Panna, Single and Double Pana Bulk, SP and DP Motor, Half Sangam and Full Sangam
 * screens under Robolectric against Backend. A fresh user is signed in before every test. Each
 * test opens a screen as the day market or the night market, types and taps through it, and waits
 * for the expected toast. The success tests then compare the balance and the sorted bid history
 * with the bids that should have gone through. On the night market the Open session has already
 * closed, so every screen refuses Open there.
 */
package com.dorrerio

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dorrerio.ui.DoublePanaBulkActivity
import com.dorrerio.ui.FullSangamActivity
import com.dorrerio.ui.HalfSangamActivity
import com.dorrerio.ui.MotorActivity
import com.dorrerio.ui.PannaActivity
import com.dorrerio.ui.SinglePanaBulkActivity
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Bets III (Panna, Single/Double Pana Bulk) and Bets IV (SP/DP Motor, Half/Full Sangam) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class BetsTwoTest {
    /**
     * lateinit because the number only exists after setUp signs the user in; one test reassigns it
     * to switch to a second user.
     */
    private lateinit var mobile: String

    @Before
    fun setUp() {
        Backend.start()
        // The panna and bulk tests wait for "₹1000", which is the balance this default sign-in
        // gives.
        mobile = Backend.signedIn()
    }

    /** Starts a bet screen with the extras GamePlayActivity.openGameType sends; DREAM NIGHT takes the Close session only. */
    private fun <T : Activity> open(cls: Class<T>, label: String, gtype: Int, night: Boolean = false): T {
        // The day market opens at the time clockIn returns, so Open is still available. The night
        // market opens at "12:00 AM", already past, and also sets close_session_only.
        val opens = clockIn()
        val i = Intent(RuntimeEnvironment.getApplication(), cls)
            .putExtra("game_id", if (night) 2 else 1).putExtra("game_name", if (night) "DREAM NIGHT" else "DREAM DAY")
            .putExtra("game_type", label).putExtra("gtype", gtype)
            .putExtra("open_time", if (night) "12:00 AM" else opens).putExtra("close_time", "11:59 PM")
            .putExtra("close_session_only", night)
        return Robolectric.buildActivity(cls, i).setup().get()
    }

    /**
     * Unlike BetsOneTest's expect, this helper does not reset toasts, so each call follows an
     * action whose message differs from the previous toast.
     */
    private fun toast(msg: String) = assertTrue("wanted '$msg', got '${lastToast()}'", waitUntil { lastToast() == msg })

    /** Lays the list out and taps [id] in row [pos] (the row itself when id is empty). */
    private fun Activity.tapRow(list: String, pos: Int, id: String = "") {
        val rv = view(list) as RecyclerView
        // The 4000-pixel height lets enough rows lay out for findViewHolderForAdapterPosition to
        // find the wanted row; a row outside that area would give null and fail at the !!.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        val row = rv.findViewHolderForAdapterPosition(pos)!!.itemView
        (if (id.isEmpty()) row else row.findViewById(resources.getIdentifier(id, "id", packageName))).performClick()
    }

    /** Submits; the Sangam screens stay open with an empty list, the others close. */
    private fun submitted(a: Activity, msg: String, closes: Boolean = true) {
        a.click("btnSubmit")
        toast(msg)
        // For the Sangam screens the check is that the screen stayed open and the bid count
        // dropped back to "0".
        assertTrue(if (closes) a.isFinishing else !a.isFinishing && a.text("tvTotalBids") == "0")
    }

    /** The stand-in's record of today's bids: "kind session digit points". */
    private fun history(): List<String> = Backend.call("getWinnings", """{"mobile":"$mobile"}""").getAsJsonArray("data").map {
        // Points are read as a double and truncated, so 30.0 appears as "30". The list is sorted
        // so the comparisons do not depend on the order Backend returns the bids in.
        val o = it.asJsonObject
        "${o["game_type"].asString} ${o["session"].asString} ${o["digit"].asString} ${o["points"].asDouble.toInt()}"
    }.sorted()

    @Test
    fun pannaSuggestAddRemoveSubmit() {
        val a = open(PannaActivity::class.java, "Single Panna", 3)
        assertTrue(waitUntil { a.text("tvBalance") == "₹1000" })
        // Typing a prefix fills the suggestion list; tapping its first row copies that pana into
        // the field and hides the list.
        a.type("etPana", "12")
        assertTrue(a.text("tvSuggestionsLabel").startsWith("Suggestions ("))
        val first = a.suggestions[0]
        a.tapRow("rvSuggestions", 0)
        assertEquals(first, a.text("etPana"))
        assertEquals(View.GONE, a.view("rvSuggestions").visibility)
        // Bids: the first suggestion at 10 and 123 at 20 in Open, then 456 at 30 after switching
        // to Close. The switch affects only bids added after it.
        a.type("etPoints", "10"); a.click("btnAdd"); toast("Bid added for $first!")
        a.type("etPana", "123"); a.type("etPoints", "20"); a.click("btnAdd"); toast("Bid added for 123!")
        a.click("btnCloseSession")
        a.type("etPana", "456"); a.type("etPoints", "30"); a.click("btnAdd"); toast("Bid added for 456!")
        assertEquals("3", a.text("tvTotalBids"))
        // Removing row 1 drops 123 at 20, which leaves 10 + 30 = 40 and a balance of 960.
        a.tapRow("rvBids", 1, "btnDelete"); toast("Bid removed")
        assertEquals("₹40", a.text("tvTotalPoints"))
        submitted(a, "2 bids placed successfully!")
        assertEquals(960.0, Backend.balance(mobile), 0.001)
        // Sorting puts "close" before "open", which is why the 456 bid comes first.
        assertEquals(listOf("Single Panna close 456 30", "Single Panna open $first 10"), history())
    }

    @Test
    fun pannaErrors() {
        val a = open(PannaActivity::class.java, "Double Panna", 4)
        a.click("btnSubmit"); toast("Please add at least one bid")
        a.click("btnAdd"); toast("Please enter Pana")
        // Length is checked before the pana type.
        a.type("etPana", "12"); a.click("btnAdd"); toast("Please enter valid 3-digit Pana")
        // 123 is refused as a Double Pana, while 112 on the next line gets past the pana checks
        // and reaches the points check.
        a.type("etPana", "123"); a.click("btnAdd"); toast("'123' is not a valid Double Pana. Please select from suggestions.")
        a.type("etPana", "112"); a.type("etPoints", "0"); a.click("btnAdd"); toast("Please enter valid points")
        // 0 fails the validity check and 5 fails the ₹10 minimum.
        a.type("etPoints", "5"); a.click("btnAdd"); toast("Minimum bid amount is ₹10")
        // No Double Pana starts with 98, so the label says so instead of showing a count.
        a.type("etPana", "98"); assertEquals("No valid pana found starting with '98'", a.text("tvSuggestionsLabel"))
        val n = open(PannaActivity::class.java, "Triple Panna", 5, night = true)
        assertEquals("Close", n.session)
        n.click("btnOpenSession"); toast("Open session is closed. Closed at 12:00 AM")
        // None of these refusals adds a bid on either screen.
        assertTrue(a.bids.isEmpty() && n.bids.isEmpty())
    }

    @Test
    fun singlePanaBulkPickRemoveCloseSubmit() {
        val a = open(SinglePanaBulkActivity::class.java, "Single Panna Bulk", 3)
        assertTrue(waitUntil { a.text("tvBalance") == "₹1000" })
        (a.view("digitContainer") as ViewGroup).getChildAt(1).performClick()
        // Tapping child 1 of the digit row selects one digit, which brings in 12 single panas in
        // the Open session.
        assertEquals("1 Digits | 12 Panas | Open session", a.text("tvSelectionInfo"))
        a.tapRow("rvPanas", 0, "btnRemove")
        a.click("btnCloseSession")
        // Removing row 0 leaves 11; switching to Close keeps the list and changes only the session
        // shown.
        assertEquals("1 Digits | 11 Panas | Close session", a.text("tvSelectionInfo"))
        a.type("etPoints", "10")
        // 11 panas at ₹10 cost ₹110, which leaves 890.
        assertEquals("11 Panas x ₹10 = ₹110", a.text("tvTotalPoints"))
        submitted(a, "11 bids placed successfully!")
        assertEquals(890.0, Backend.balance(mobile), 0.001)
        val h = history()
        assertEquals(11, h.size)
        // The check expects 128 to be the removed row 0.
        assertTrue(h.all { it.startsWith("Single Panna close ") && it.endsWith(" 10") } && h.none { it.contains(" 128 ") })
    }

    @Test
    fun doublePanaBulkPickResetRemoveSubmit() {
        val a = open(DoublePanaBulkActivity::class.java, "Double Panna Bulk", 4)
        assertTrue(waitUntil { a.text("tvBalance") == "₹1000" })
        val digits = a.view("digitContainer") as ViewGroup
        digits.getChildAt(3).performClick()
        // Reset clears both the chosen digit and its panas.
        a.click("btnReset")
        assertEquals("0 Digits | 0 Panas | Open session", a.text("tvSelectionInfo"))
        digits.getChildAt(2).performClick()
        // Child 2 brings 9 double panas; after removing row 0, 8 remain at 10 each, so 80 leaves
        // 920.
        assertEquals("1 Digits | 9 Panas | Open session", a.text("tvSelectionInfo"))
        a.tapRow("rvPanas", 0, "btnRemove")
        a.type("etPoints", "10")
        assertEquals("8 Panas x ₹10 = ₹80", a.text("tvTotalPoints"))
        submitted(a, "8 bids placed successfully!")
        assertEquals(920.0, Backend.balance(mobile), 0.001)
        val h = history()
        assertEquals(8, h.size)
        // The check expects 110 to be the removed row 0.
        assertTrue(h.all { it.startsWith("Double Panna open ") } && h.none { it.contains(" 110 ") })
    }

    @Test
    fun bulkNoDigitInvalidPointsAndInsufficientBalance() {
        val s = open(SinglePanaBulkActivity::class.java, "Single Panna Bulk", 3)
        // Submitting with no digit is refused, and the message names the screen's pana type.
        s.click("btnSubmit"); toast("Please select at least one digit to add Single Panas")
        val a = open(DoublePanaBulkActivity::class.java, "Double Panna Bulk", 4)
        a.click("btnSubmit"); toast("Please select at least one digit to add Double Panas")
        (a.view("digitContainer") as ViewGroup).getChildAt(5).performClick()
        // "x" does not parse, so it counts as invalid points.
        a.type("etPoints", "x"); a.click("btnSubmit"); toast("Please enter valid points")
        // S5: 9 panas under one digit at 10 points cost 90, more than the 50 the user has.
        mobile = Backend.signedIn("9000000002", 50)
        // mobile now holds the second user, so the balance and history read below belong to that
        // user.
        val p = open(DoublePanaBulkActivity::class.java, "Double Panna Bulk", 4)
        (p.view("digitContainer") as ViewGroup).getChildAt(5).performClick()
        p.type("etPoints", "10"); p.click("btnSubmit"); toast("Insufficient balance. Available: ₹50.00")
        assertEquals(50.0, Backend.balance(mobile), 0.001)
        // The empty history shows that the refused submit recorded nothing.
        assertTrue(history().isEmpty())
    }

    @Test
    fun spMotorDigitsChipsAddRemoveSubmit() {
        val a = open(MotorActivity::class.java, "SP Motor", 3)
        assertTrue(waitUntil { a.text("balanceText") == "₹1000" })
        // Four digits give every three-digit pick in rising order, 4 choose 3 = 4 panas.
        a.type("etDigits", "1234")
        assertEquals("4 Valid Single Panas Found (tap to select):", a.text("tvGeneratedLabel"))
        val chips = a.view("chipGroupPanas") as ViewGroup
        assertEquals(listOf("123", "124", "134", "234"), (0 until chips.childCount).map { (chips.getChildAt(it) as Chip).text.toString() })
        (chips.getChildAt(3) as Chip).isChecked = false
        // The last chip, 234, was unchecked, so only 3 panas are added.
        a.type("etPoints", "10"); a.click("btnAddAll"); toast("3 bids added!")
        // Row 0 is 123, so 124 and 134 remain at 10 each, which leaves 980.
        a.tapRow("rvBids", 0, "btnDelete")
        assertEquals("2", a.text("tvTotalBids"))
        submitted(a, "Bids placed successfully!")
        assertEquals(980.0, Backend.balance(mobile), 0.001)
        assertEquals(listOf("Single Panna open 124 10", "Single Panna open 134 10"), history())
    }

    @Test
    fun dpMotorTooFewDigitsAndDuplicatePanas() {
        val a = open(MotorActivity::class.java, "DP Motor", 4)
        a.click("btnSubmit"); toast("Please add at least one bid")
        a.type("etDigits", "123")
        // Fewer than 4 digits shows a message and disables Add All.
        assertEquals("Enter at least 4 digits", a.text("tvNoPanas"))
        assertFalse(a.view("btnAddAll").isEnabled)
        // The length limit and the non-digit check each have their own message.
        a.type("etDigits", "1234567"); assertEquals("Maximum 6 digits allowed", a.text("tvNoPanas"))
        a.type("etDigits", "12a4"); assertEquals("Only digits allowed", a.text("tvNoPanas"))
        a.type("etDigits", "1234")
        // The expected count is read from the chips rather than fixed in the test.
        val first = (a.view("chipGroupPanas") as ViewGroup).childCount
        assertEquals("$first Valid Double Panas Found (tap to select):", a.text("tvGeneratedLabel"))
        a.type("etPoints", "10"); a.click("btnAddAll"); toast("$first bids added!")
        // S7: panas already bid in this session are skipped and not counted.
        a.type("etDigits", "12345")
        val second = (a.view("chipGroupPanas") as ViewGroup).childCount
        a.type("etPoints", "10"); a.click("btnAddAll"); toast("${second - first} bids added!")
        // The earlier bids stay in the list, so the total equals the full second count.
        assertEquals("$second", a.text("tvTotalBids"))
        val n = open(MotorActivity::class.java, "DP Motor", 4, night = true)
        n.click("btnOpenSession"); toast("Open session is closed. Closed at 12:00 AM")
        // On the night market the session stays Close after the refused Open click.
        assertEquals("Close", n.currentSession)
    }

    @Test
    fun halfSangamAddRemoveSubmit() {
        val a = open(HalfSangamActivity::class.java, "Half Sangam", 6)
        // Two bids: open digit 5 with close panna 123 at 10, then 7 with 446 at 20.
        a.type("etOpenDigit", "5"); a.type("etClosePanna", "123"); a.type("etOpenPoints", "10"); a.click("btnAdd"); toast("Bid added!")
        a.type("etOpenDigit", "7"); a.type("etClosePanna", "446"); a.type("etOpenPoints", "20"); a.click("btnAdd")
        assertEquals("2", a.text("tvTotalBids"))
        // Row 0 holds 5-123, so only 7-446 at 20 remains, and 1000 - 20 = 980. History joins the
        // digit and the panna with a dash.
        a.tapRow("rvBids", 0, "btnDelete")
        assertEquals("1", a.text("tvTotalBids"))
        submitted(a, "All 1 bids placed successfully!", closes = false)
        assertEquals(980.0, Backend.balance(mobile), 0.001)
        assertEquals(listOf("Half Sangam open 7-446 20"), history())
    }

    @Test
    fun halfSangamInvalidInputAndOpenSessionClosed() {
        val a = open(HalfSangamActivity::class.java, "Half Sangam", 6)
        a.click("btnAdd"); toast("Please enter open digit")
        // The fields are checked in order: digit, then panna, then points.
        a.type("etOpenDigit", "x"); a.click("btnAdd"); toast("Digit must be 0-9")
        a.type("etOpenDigit", "5"); a.click("btnAdd"); toast("Please enter close panna")
        a.type("etClosePanna", "12"); a.click("btnAdd"); toast("Panna must be 3 digits")
        a.type("etClosePanna", "123"); a.type("etOpenPoints", "0"); a.click("btnAdd"); toast("Please enter valid points")
        val n = open(HalfSangamActivity::class.java, "Half Sangam", 6, night = true)
        // On the night market the input is valid, so the refusal comes from the Open session
        // check.
        n.type("etOpenDigit", "5"); n.type("etClosePanna", "123"); n.type("etOpenPoints", "10"); n.click("btnAdd"); toast("Open session is closed")
        assertTrue(a.bids.isEmpty() && n.bids.isEmpty())
    }

    @Test
    fun fullSangamAddRemoveSubmit() {
        val a = open(FullSangamActivity::class.java, "Full Sangam", 7)
        // On the day market the timer shows a time that is not zero.
        assertTrue(a.text("tvTimer").matches(Regex("\\d\\d:\\d\\d:\\d\\d")) && a.text("tvTimer") != "00:00:00")
        a.type("etOpenPanna", "123"); a.type("etClosePanna", "456"); a.type("etPoints", "10"); a.click("btnAdd"); toast("Bid added!")
        a.type("etOpenPanna", "111"); a.type("etClosePanna", "222"); a.type("etPoints", "20"); a.click("btnAdd")
        // Row 1 is 111-222 at 20, so 123-456 at 10 remains, which leaves 990.
        a.tapRow("rvBids", 1, "btnDelete")
        assertEquals("1", a.text("tvTotalBids"))
        submitted(a, "All 1 bids placed successfully!", closes = false)
        assertEquals(990.0, Backend.balance(mobile), 0.001)
        assertEquals(listOf("Full Sangam open 123-456 10"), history())
    }

    @Test
    fun sangamPartialSubmitKeepsOnlyTheFailedBids() {
        val h = open(HalfSangamActivity::class.java, "Half Sangam", 6)
        // 600 + 500 = 1100 exceeds 1000. The first bid is placed and leaves 400, which is too
        // little for 500, so only the second bid fails and stays in the list.
        h.type("etOpenDigit", "5"); h.type("etClosePanna", "123"); h.type("etOpenPoints", "600"); h.click("btnAdd")
        h.type("etOpenDigit", "7"); h.type("etClosePanna", "446"); h.type("etOpenPoints", "500"); h.click("btnAdd")
        h.click("btnSubmit"); toast("1 bids placed, 1 failed")
        assertEquals(listOf(500), h.bids.map { it.amount }); assertEquals("1", h.text("tvTotalBids"))
        val f = open(FullSangamActivity::class.java, "Full Sangam", 7)
        // From the remaining 400, the 300 bid is placed and the 200 bid fails against the 100
        // left.
        f.type("etOpenPanna", "123"); f.type("etClosePanna", "456"); f.type("etPoints", "300"); f.click("btnAdd")
        f.type("etOpenPanna", "111"); f.type("etClosePanna", "222"); f.type("etPoints", "200"); f.click("btnAdd")
        f.click("btnSubmit"); toast("1 bids placed, 1 failed")
        assertEquals(listOf(200), f.bids.map { it.amount }); assertEquals("1", f.text("tvTotalBids"))
        // 1000 - 600 - 300 = 100.
        assertEquals(100.0, Backend.balance(mobile), 0.001)
    }

    @Test
    fun fullSangamInvalidPannaOpenClosedAndTimerEnd() {
        val n = open(FullSangamActivity::class.java, "Full Sangam", 7, night = true)
        // The night market's open time has passed, so the timer starts at zero.
        assertEquals("00:00:00", n.text("tvTimer"))
        // The panna lengths are checked before the session, so only a valid bid reaches the Open
        // session refusal.
        n.type("etOpenPanna", "12"); n.click("btnAdd"); toast("Open panna must be 3 digits")
        n.type("etOpenPanna", "123"); n.type("etClosePanna", "45"); n.click("btnAdd"); toast("Close panna must be 3 digits")
        n.type("etClosePanna", "456"); n.type("etPoints", "10"); n.click("btnAdd"); toast("Open session is closed. Cannot place Full Sangam bid.")
        assertTrue(n.bids.isEmpty())
        val a = open(FullSangamActivity::class.java, "Full Sangam", 7)
        // Advancing the clock by 25 hours passes any open time, so the timer runs out, toasts, and
        // finishes the screen.
        ShadowLooper.idleMainLooper(25, TimeUnit.HOURS)
        assertEquals("Open session closed! Full Sangam is no longer available.", lastToast())
        assertTrue(a.isFinishing)
    }
}
