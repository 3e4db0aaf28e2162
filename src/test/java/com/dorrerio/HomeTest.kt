/*
 * Robolectric tests that drive HomeActivity, GamePlayActivity and ChartActivity against the local
 * backend, checking the market list, the tabs, the wallet header, where each button leads, the
 * notice badge and Back handling. setUp signs a user in with a balance of 1000 and rewrites the
 * first seeded game's open time before any screen is built. Tests then build Home through home(),
 * which blocks until the adapter holds at least two games. Rows are read after cards() lays the
 * RecyclerView out by hand. Each click is checked against the next Intent the activity queued,
 * which next() takes off the shadow's queue.
 */
package com.dorrerio

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorrerio.ui.*
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import org.junit.Assert.*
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
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import java.util.concurrent.TimeUnit

/** Home, the game menu and the chart, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Number of the signed-in user; the main header, the drawer header and the deposit call all
     * use it.
     */
    private lateinit var mobile: String
    /**
     * Open time written into the first seeded game; the market list must show this text unchanged
     * in tvOpenTime.
     */
    private lateinit var dayOpens: String

    @Before
    fun setUp() {
        // Runs first in every test because the sign-in and the seed edit below both act on the
        // backend it starts.
        Backend.start()
        // The balance of 1000 given here is what the wallet test expects to see as ₹1000.00 before
        // its deposit.
        mobile = Backend.signedIn("9000000005", 1000)
        // DREAM DAY opens in a few minutes, so it is open for bets whatever the hour.
        dayOpens = clockIn()
        // Edits the seeded game in place, so Home reads the new open_time when it loads; this must
        // happen before home() is called.
        Backend.seed().getAsJsonArray("games")[0].asJsonObject.addProperty("open_time", dayOpens)
    }

    /** The stand-in's live seed (a test may change what it serves). */
    private fun home(): HomeActivity {
        // setup() takes the activity through create, start and resume; the games arrive later,
        // hence the wait.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Two is the smallest count both tabs reach (Starline has two games), so the wait also
        // passes after a tab switch.
        assertTrue("games loaded", waitUntil { home.gamesAdapter.games.size >= 2 })
        return home
    }

    /** Lays the game list out and returns each market's card by its shown name. */
    private fun cards(home: HomeActivity): Map<String, View> {
        // The list is looked up by its resource name through the view() helper rather than through
        // a generated id.
        val rv = home.view("rvGames") as RecyclerView
        // An exact 1080×8000 size is tall enough for every card to be laid out as a child; on a
        // shorter size some rows would not exist and would be missing from the map.
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 8000)
        // Keys come from each card's tvGameName and keep layout order; two cards with the same
        // name would leave only the later one.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.associateBy { (it.findViewById<TextView>(id(home, "tvGameName"))).text.toString() }
    }

    /**
     * Resolves an id by its name at runtime; getIdentifier gives 0 when the app has no id of that
     * name.
     */
    private fun id(c: Context, name: String) = c.resources.getIdentifier(name, "id", c.packageName)
    private fun View.t(c: Context, name: String) = findViewById<TextView>(id(c, name)).text.toString()
    private fun View.v(c: Context, name: String) = findViewById<View>(id(c, name))
    /**
     * nextStartedActivity removes the Intent it returns, so each call consumes one started screen
     * and null means nothing new was started.
     */
    private fun next(a: android.app.Activity): Intent? = shadowOf(a).nextStartedActivity

    @Test
    fun marketListShowsTimesStatusAndResults() {
        val home = home()
        // Declared outside the lambda so the last laid-out map is still available after waitUntil
        // returns.
        var c: Map<String, View> = emptyMap()
        // Results come from getResults too; wait until the closed market shows its digits.
        assertTrue(waitUntil { c = cards(home); c["MORNING STAR"]?.t(home, "tvJodiResult") == "10" })
        // The Market tab holds exactly these four games, in this order.
        assertEquals(listOf("DREAM DAY", "DREAM NIGHT", "KALYAN", "MORNING STAR"), home.gamesAdapter.games.map { it.gameName })
        val day = c.getValue("DREAM DAY")
        assertEquals(dayOpens, day.t(home, "tvOpenTime"))
        assertEquals("11:59 PM", day.t(home, "tvCloseTime"))
        // DREAM DAY is open and has no result yet, so its open result shows stars and the jodi
        // field is hidden.
        assertEquals("● Market Open", day.t(home, "tvStatus"))
        assertEquals("***", day.t(home, "tvOpenResult"))
        assertEquals(View.GONE, day.v(home, "tvJodiResult").visibility)
        // DREAM NIGHT is past its open session, so only the close session takes bets.
        assertEquals("● Close Session Active", c.getValue("DREAM NIGHT").t(home, "tvStatus"))
        val star = c.getValue("MORNING STAR")
        assertEquals("● Market Closed", star.t(home, "tvStatus"))
        // The closed market shows both pannas next to the jodi 10 that the wait above required.
        assertEquals("128", star.t(home, "tvOpenResult"))
        assertEquals("479", star.t(home, "tvCloseResult"))
    }

    @Test
    fun tabsSwitchBetweenMarketAndStarline() {
        val home = home()
        // The tab click reloads the list, and the new games arrive asynchronously.
        home.view("tabStarline").performClick()
        assertTrue(waitUntil { home.gamesAdapter.games.map { it.gameName } == listOf("STARLINE ALL DAY", "STARLINE 10 AM") })
        assertEquals("Starline", home.selectedTab)
        // Laying out again proves that only the two Starline cards are shown, in adapter order.
        assertEquals(listOf("STARLINE ALL DAY", "STARLINE 10 AM"), cards(home).keys.toList())
        home.view("tabMarket").performClick()
        // Switching back must bring the market list back, with DREAM DAY first.
        assertTrue(waitUntil { home.gamesAdapter.games.firstOrNull()?.gameName == "DREAM DAY" })
    }

    @Test
    fun walletHeaderAndPullToRefresh() {
        val home = home()
        // The main header formats the balance with no space after ₹; the drawer header below puts
        // a space in.
        assertEquals("Welcome, Test User!", home.text("tvWelcome"))
        assertEquals(mobile, home.text("tvMobile"))
        assertTrue(waitUntil { home.text("tvWalletBalance") == "₹1000.00" })
        val header = (home.view("navigationView") as NavigationView).getHeaderView(0)
        assertEquals("Test User", header.t(home, "headerName"))
        assertEquals(mobile, header.t(home, "headerMobile"))
        assertEquals("₹ 1000.00", header.t(home, "headerBalance"))
        // A deposit made elsewhere shows after a pull to refresh, and the spinner stops.
        Backend.call("createDeposit", """{"mobile":"$mobile","amount":"500","utr":"U2","status":"success"}""")
        val swipe = home.view("swipeRefreshHome") as SwipeRefreshLayout
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read by reflection; calling it directly takes the place of a swipe gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener
        // Set before the refresh so that a false value afterwards shows Home stopped the spinner
        // itself.
        swipe.isRefreshing = true
        listener.onRefresh()
        assertTrue(waitUntil { home.text("tvWalletBalance") == "₹1500.00" && !swipe.isRefreshing })
    }

    @Test
    fun playOpensGameMenuOrSaysMarketClosed() {
        val home = home()
        var c: Map<String, View> = emptyMap()
        // All four market cards must be laid out before any Play button is clicked.
        assertTrue(waitUntil { c = cards(home); c.size == 4 })
        // MORNING STAR is closed, so its Play button shows a dialog instead of starting a screen.
        c.getValue("MORNING STAR").v(home, "btnPlay").performClick()
        // The commit is posted behind the paused frame's sync barrier; run it as the next frame would.
        home.supportFragmentManager.executePendingTransactions()
        // The cast fails the test if the fragment with tag InfoDialog is not a DialogFragment.
        val info = home.supportFragmentManager.findFragmentByTag("InfoDialog") as androidx.fragment.app.DialogFragment
        val dialog = info.requireDialog()
        assertTrue(dialog.isShowing)
        assertTrue(screenTexts(dialog.window!!.decorView).containsAll(listOf("Market Closed", "Please Try Again Tomorrow")))
        assertNull(next(home))
        // Each market is paired with its expected close_session_only flag: DREAM DAY is open, so
        // false; DREAM NIGHT is in its close session, so true.
        for ((name, closeOnly) in listOf("DREAM DAY" to false, "DREAM NIGHT" to true)) {
            c.getValue(name).v(home, "btnPlay").performClick()
            val i = next(home)!!
            assertEquals(GamePlayActivity::class.java.name, i.component!!.className)
            val g = home.gamesAdapter.games.first { it.gameName == name }
            // The -1 default cannot match a game id, so a missing extra fails the check.
            assertEquals(g.id, i.getIntExtra("game_id", -1))
            assertEquals(name, i.getStringExtra("game_name"))
            assertEquals(g.openTime, i.getStringExtra("open_time"))
            assertEquals(g.closeTime, i.getStringExtra("close_time"))
            // The default is the opposite of the expected value, so a missing extra fails instead
            // of passing by chance.
            assertEquals(closeOnly, i.getBooleanExtra("close_session_only", !closeOnly))
        }
    }

    @Test
    fun gameMenuCardsOpenTheirBetScreens() {
        // card id, screen (null: a toast), label, gtype, closed in the close session
        val table = listOf(
            listOf("btnSingleDigit", SingleDigitActivity::class.java, "Single Digit", 1, false),
            listOf("btnSingleDigitBulk", SingleDigitBulkActivity::class.java, "Single Digit Bulk", 1, false),
            listOf("btnJodi", JodiActivity::class.java, "Jodi", 2, true),
            listOf("btnJodiBulk", JodiBulkActivity::class.java, "Jodi Bulk", 2, true),
            listOf("btnSinglePanna", PannaActivity::class.java, "Single Panna", 3, false),
            listOf("btnSinglePannaBulk", SinglePanaBulkActivity::class.java, "Single Panna Bulk", 3, false),
            listOf("btnDoublePanna", PannaActivity::class.java, "Double Panna", 4, false),
            listOf("btnDoublePannaBulk", DoublePanaBulkActivity::class.java, "Double Panna Bulk", 4, false),
            listOf("btnTriplePanna", PannaActivity::class.java, "Triple Panna", 5, false),
            listOf("btnSPDPTP", SPDPTPActivity::class.java, "SP DP TP", 3, false),
            listOf("btnSPMotor", MotorActivity::class.java, "SP Motor", 3, false),
            listOf("btnDPMotor", MotorActivity::class.java, "DP Motor", 4, false),
            listOf("btnHalfSangam", HalfSangamActivity::class.java, "Half Sangam", 6, false),
            listOf("btnFullSangam", FullSangamActivity::class.java, "Full Sangam", 7, true),
            listOf("btnGroupJodi", null, "Group Jodi", 0, true),
            listOf("btnGroupPana", null, "Group Pana", 0, false))
        // Every card is checked twice, once for a full session and once for the close session
        // only.
        for (closeOnly in listOf(false, true)) {
            // The menu is opened from a hand-built Intent for game 2, so this test does not depend
            // on Home's list.
            val intent = Intent(RuntimeEnvironment.getApplication(), GamePlayActivity::class.java)
                .putExtra("game_id", 2).putExtra("game_name", "DREAM NIGHT").putExtra("open_time", "12:00 AM")
                .putExtra("close_time", "11:59 PM").putExtra("close_session_only", closeOnly)
            val menu = Robolectric.buildActivity(GamePlayActivity::class.java, intent).setup().get()
            // The action bar title joins the game name with its open and close times.
            assertEquals("DREAM NIGHT | 12:00 AM - 11:59 PM", menu.supportActionBar!!.title)
            // After the entrance, the cards closed for the close session stay dimmed and the others are lit.
            repeat(150) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
            // Only in close-session mode and only for rows whose last column is true should alpha
            // be 0.4; every other card stays at 1, within 0.01.
            for (row in table) assertEquals(row[0] as String, if (closeOnly && row[4] as Boolean) 0.4f else 1f, menu.view(row[0] as String).alpha, 0.01f)
            // Each row is a five-item list, so it destructures in column order.
            for ((card, screen, label, gtype, blocked) in table) {
                menu.view(card as String).performClick()
                val started = next(menu)
                // The blocked case is tested first, so Group Jodi, which has no screen but is
                // blocked, gives the closed toast in close-session mode and Coming Soon otherwise.
                when {
                    closeOnly && blocked as Boolean -> {
                        assertNull(card, started); assertEquals("$label is closed for DREAM NIGHT", lastToast())
                    }
                    screen == null -> { assertNull(card, started); assertEquals("$label - Coming Soon!", lastToast()) }
                    else -> {
                        // The card id is the assertion message, so a failure names the card.
                        assertEquals(card, (screen as Class<*>).name, started!!.component!!.className)
                        assertEquals(label, started.getStringExtra("game_type"))
                        // Several cards share a gtype; SP Motor and SP DP TP both send 3, like
                        // Single Panna.
                        assertEquals(gtype, started.getIntExtra("gtype", -1))
                        assertEquals(2, started.getIntExtra("game_id", -1))
                        assertEquals("DREAM NIGHT", started.getStringExtra("game_name"))
                        // Bet screens get the close time; the open time is not checked here.
                        assertEquals("11:59 PM", started.getStringExtra("close_time"))
                        assertEquals(closeOnly, started.getBooleanExtra("close_session_only", !closeOnly))
                    }
                }
            }
        }
    }

    @Test
    fun chartOpensThePageInAWebView() {
        // Declares an open panna of 128 for game 1, which the chart page must then list under
        // today's date.
        Backend.call("declareResult", """{"game_id":1,"open_panna":"128"}""")
        // Blanks the fourth seeded game's chart URL; the check below finds MORNING STAR's chart
        // button hidden.
        Backend.seed().getAsJsonArray("games")[3].asJsonObject.addProperty("chart_url", "")
        val home = home()
        var c: Map<String, View> = emptyMap()
        // Waits until all four cards are laid out before looking up their buttons.
        assertTrue(waitUntil { c = cards(home); c.size == 4 })
        // A market without a chart URL has no chart button.
        assertEquals(View.GONE, c.getValue("MORNING STAR").v(home, "btnChart").visibility)
        c.getValue("DREAM DAY").v(home, "btnChart").performClick()
        // The chart button must start a screen; the !! fails the test if it did not.
        val i = next(home)!!
        assertEquals(ChartActivity::class.java.name, i.component!!.className)
        assertEquals("DREAM DAY", i.getStringExtra("game_name"))
        // The stand-in's chart page of the market, with today's result.
        val url = i.getStringExtra("chart_url")!!
        // The URL must point at the backend's port and the chart of game 1.
        assertTrue(url, url.endsWith(":${Backend.port}/chart/1"))
        // The page is fetched over HTTP; it must hold a row with today's date, 128 and 1-.
        assertTrue(URL(url).readText().contains("<td>${LocalDate.now()}</td><td>128</td><td>1-</td>"))
        // The chart screen is built from the very Intent that Home started.
        val chart = Robolectric.buildActivity(ChartActivity::class.java, i).setup().get()
        assertEquals("DREAM DAY Panel Chart", chart.text("tvTitle"))
        val web = shadowOf(chart.webView)
        // The shadow WebView records the URL it was asked to load, which must be the one Home
        // passed.
        assertEquals(url, web.lastLoadedUrl)
        // While the page loads the spinner shows; once the page is cleaned up the WebView shows.
        chart.webView.webViewClient.onPageStarted(chart.webView, url, null)
        assertEquals(View.VISIBLE, chart.progressBar.visibility)
        assertEquals(View.INVISIBLE, chart.webView.visibility)
        chart.webView.webViewClient.onPageFinished(chart.webView, url)
        // The result of the page-cleanup script is given as the JSON string "done"; the 200 ms
        // idle lets any delayed work after it run.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"done\"")
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, chart.progressBar.visibility)
        assertEquals(View.VISIBLE, chart.webView.visibility)
        // Back walks the page history first, then the back button leaves.
        web.setCanGoBack(true)
        chart.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(chart.isFinishing)
        web.setCanGoBack(false)
        // With no history left, the back button finishes the screen.
        chart.view("btnBack").performClick()
        assertTrue(chart.isFinishing)
        // A blank chart URL loads nothing.
        val blank = Robolectric.buildActivity(ChartActivity::class.java, Intent(i).putExtra("chart_url", "")).setup().get()
        // A blank URL leaves the shadow with no loaded URL at all.
        assertNull(shadowOf(blank.webView).lastLoadedUrl)
    }

    @Test
    fun homeNavigationGoesWhereEachButtonSays() {
        val home = home()
        // Waits until the contact details have loaded; without them the WhatsApp and Telegram
        // buttons would not start the links.
        assertTrue(waitUntil { home.whatsappNumber.isNotEmpty() && home.telegramLink.isNotEmpty() })
        home.view("notificationContainer").performClick()
        assertEquals(NoticeBoardActivity::class.java.name, next(home)!!.component!!.className)
        home.view("btnAddMoney").performClick()
        // Add Money must mark the Intent with from_home set to true.
        next(home)!!.let { assertEquals(AddFundsActivity::class.java.name, it.component!!.className); assertTrue(it.getBooleanExtra("from_home", false)) }
        home.view("btnWithdraw").performClick()
        assertEquals(WithdrawFundsActivity::class.java.name, next(home)!!.component!!.className)
        home.view("btnWhatsapp").performClick()
        // The WhatsApp link carries the seeded support number and a prefilled help text.
        next(home)!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://wa.me/919000000002?text=Hello, I need help with the app", it.dataString) }
        home.view("btnTelegram").performClick()
        next(home)!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://t.me/dorrerio_support", it.dataString) }
        // Menu item ids are looked up by field name on R.id, so the maps below can name items by
        // text.
        val r = R.id::class.java
        val drawer = mapOf("nav_profile" to ProfileActivity::class.java, "nav_wallet" to WalletActivity::class.java,
            "nav_winning" to WinningActivity::class.java, "nav_passbook" to PassbookActivity::class.java,
            "nav_game_rate" to GameRatesActivity::class.java, "nav_bank" to BankDetailsActivity::class.java,
            "nav_change_password" to ChangePasswordActivity::class.java, "nav_notice" to NoticeBoardActivity::class.java,
            "nav_support" to SupportActivity::class.java)
        val nav = home.view("navigationView") as NavigationView
        for ((item, screen) in drawer) {
            // performIdentifierAction returns true only when the selection was handled.
            assertTrue(nav.menu.performIdentifierAction(r.getField(item).getInt(null), 0))
            // The safe calls let a missing Intent fail this assertion, with the item name as its
            // message, instead of throwing.
            assertEquals(item, screen.name, next(home)?.component?.className)
        }
        val bottom = home.view("bottomNavigation") as BottomNavigationView
        for ((item, screen) in mapOf("bottom_winning" to WinningActivity::class.java, "bottom_wallet" to WalletActivity::class.java,
                "bottom_game_rate" to GameRatesActivity::class.java, "bottom_passbook" to PassbookActivity::class.java)) {
            // Setting selectedItemId runs the bottom bar's selection listener, as a tap would.
            bottom.selectedItemId = r.getField(item).getInt(null)
            assertEquals(item, screen.name, next(home)?.component?.className)
        }
        // At least one of these navigation actions finishes Home.
        assertTrue(home.isFinishing)
    }

    @Test
    fun missingSupportNumbersShowToasts() {
        val contact = Backend.seed().getAsJsonObject("contact")
        // With both entries removed from the seeded contact, the buttons must show toasts and
        // start nothing.
        contact.remove("whatsapp"); contact.remove("telegram")
        val home = home()
        // A non-empty shareLink shows that loading has run before the buttons are clicked.
        assertTrue(waitUntil { home.shareLink.isNotEmpty() })
        home.view("btnWhatsapp").performClick()
        assertEquals("WhatsApp support not available", lastToast())
        home.view("btnTelegram").performClick()
        assertEquals("Telegram support not available", lastToast())
        assertNull(next(home))
    }

    @Test
    fun settingsAreCachedAndShared() {
        // Edits the served settings in place, before Home asks for them.
        val settings = BackendStub.settings()
        settings.addProperty("min_bid", "25"); settings.addProperty("share_link", "https://example.com/get-app")
        val home = home()
        // Home caches the settings in this preferences file.
        val prefs = home.getSharedPreferences("app_settings_prefs", Context.MODE_PRIVATE)
        assertTrue(waitUntil { home.shareLink.isNotEmpty() })
        assertEquals(25, prefs.getInt("min_bid", 0))
        // min_withdraw is not set by this test, so 500 comes from the default settings.
        assertEquals(500, prefs.getInt("min_withdraw", 0))
        assertEquals("https://example.com/get-app", prefs.getString("share_link", null))
        (home.view("navigationView") as NavigationView).menu.performIdentifierAction(R.id.nav_share, 0)
        val chooser = next(home)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share Intent in EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("Download now: https://example.com/get-app"))
    }

    @Test
    fun unreadBadgeCountsNotices() {
        // A live reference to the served notices; changes to it show up on the next fetch.
        val notices = Backend.seed().getAsJsonArray("notifications")
        var home = home()
        // The lambda reads home each time it runs, so after the reassignment below it checks the
        // new activity's badge.
        val badge = { home.view("tvNotificationBadge") as TextView }
        // The seed holds two unread notices.
        assertTrue(waitUntil { badge().visibility == View.VISIBLE && badge().text == "2" })
        // Past 99 unread the badge says "99+".
        for (n in 3..120) notices.add(JsonObject().apply { addProperty("id", n); addProperty("user_id", 0) })
        // A new Home is built because the first one has already fetched its count.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home = controller.get()
        assertTrue(waitUntil { badge().visibility == View.VISIBLE && badge().text == "99+" })
        // All seen: back on Home the count is fetched again and the badge hides.
        Thread.sleep(1000); waitUntil { true } // let the counts already asked for arrive first
        // Marking id 120 as seen covers every notice, so the count fetched on resume is zero.
        home.prefManager.prefs.edit().putInt("last_seen_notification_id", 120).apply()
        controller.pause().resume()
        assertTrue(waitUntil { badge().visibility == View.GONE })
    }

    @Test
    fun backClosesDrawerElseAsksBeforeLeaving() {
        val first = home()
        // Drawer state is read from the first Home; a second Home below starts with its drawer
        // shut.
        val drawer = first.view("drawerLayout") as DrawerLayout
        // What each frame's layout and draw passes would do.
        fun frame() {
            val decor = first.window.decorView
            decor.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
            decor.layout(0, 0, 1080, 1920)
            // computeScroll moves the drawer's settling animation on by one step.
            drawer.computeScroll()
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        }
        frame()
        // Opens with no animation, so a single frame settles it.
        drawer.openDrawer(GravityCompat.START, false)
        frame()
        assertTrue(drawer.isOpen)
        val nv = first.view("navigationView")
        // A left edge of 0 means the drawer is fully on screen.
        assertEquals(0, nv.left)
        first.onBackPressed()
        // Four frames, each with 300 ms of idle time, give the close animation room to finish.
        repeat(4) { frame() }
        // The drawer slides shut (nearly all of it off screen) and nothing else happens.
        assertTrue("drawer at ${nv.left}", nv.right < nv.width / 4)
        // Closing the drawer must not also show the exit dialog.
        assertNull(ShadowDialog.getLatestDialog())
        // With the drawer shut, Back asks first.
        val home = home()
        home.onBackPressed()
        var dialog = ShadowDialog.getLatestDialog()
        val texts = screenTexts(dialog.window!!.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Leaving so soon?", "No, Stay", "Yes, Exit")))
        // No, Stay must close the dialog and leave Home running.
        findText(dialog.window!!.decorView, "No, Stay")!!.performClick()
        assertFalse(dialog.isShowing); assertFalse(home.isFinishing)
        home.onBackPressed()
        dialog = ShadowDialog.getLatestDialog()
        // Yes, Exit must finish Home.
        findText(dialog.window!!.decorView, "Yes, Exit")!!.performClick()
        assertTrue(home.isFinishing)
    }

    /**
     * Depth-first search through the view tree; it returns the first TextView in child order whose
     * text equals label, or null.
     */
    private fun findText(v: View, label: String): View? = when {
        v is TextView && v.text.toString() == label -> v
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), label) }
        else -> null
    }
}
