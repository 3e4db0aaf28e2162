/*
 * Builds the home screen, which has a drawer, a bottom bar, a wallet header, a list of game cards
 * and an exit dialog built in code. onCreate binds the views, wires the click handlers and starts
 * background loads; each load launches a coroutine on the IO dispatcher and hands the activity to
 * a fetcher helper. The shared state is resultsByName, selectedTab, the link fields and
 * gamesAdapter.games. Those fetchers can reach this state because the activity passes itself to
 * them. GameViewHolder.bind merges each game's own result with resultsByName, works out the
 * session state from the clock, and sets the card and play-button behaviour from it.
 */
package com.dorrerio.ui

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.dorrerio.R
import com.dorrerio.network.Game
import com.dorrerio.network.ResultItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import app.listeners.HomeActionClickListener
import app.listeners.MultiActionListener
import app.listeners.NavigationAndTokenListener
import app.listeners.WhatsAppClickListener
import app.listeners.DateTimeParser
import app.listeners.SessionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.utils.PrefManager
import java.time.LocalDateTime
import java.util.Locale

/**
 * Several members are left non-private because the activity passes itself to listener and fetcher
 * helpers, which can then read or update those views and fields directly.
 */
class HomeActivity : AppCompatActivity() {

    /**
     * Assigned at the start of onCreate, so it must not be read earlier. Every later read of the
     * user name or mobile number goes through it.
     */
    lateinit var prefManager: PrefManager

    private lateinit var drawerLayout: DrawerLayout
    lateinit var navigationView: NavigationView
    lateinit var bottomNavigation: BottomNavigationView
    private lateinit var toolbar: Toolbar
    private lateinit var notificationContainer: View
    lateinit var notificationBadge: TextView
    private lateinit var welcomeText: TextView
    private lateinit var mobileText: TextView
    lateinit var walletBalanceText: TextView
    private lateinit var addMoneyButton: View
    private lateinit var withdrawButton: View
    private lateinit var whatsappButton: View



    private lateinit var telegramButton: View
    lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var gamesRecycler: RecyclerView
    lateinit var gamesAdapter: GamesAdapter
    private lateinit var marketTab: View
    private lateinit var starlineTab: View
    private lateinit var marketTabText: TextView
    private lateinit var starlineTabText: TextView
    private lateinit var marketIcon: ImageView
    private lateinit var starlineIcon: ImageView

    /**
     * Holds results keyed by normalizeGameName, so that bind can match a game whose name differs
     * only in case or spacing. bind uses it only when the game carries no result of its own.
     */
    val resultsByName = mutableMapOf<String, ResultItem>()
    /**
     * Holds "Market" or another value. updateTabSelection treats any value other than "Market" as
     * the second tab being selected.
     */
    @JvmField var selectedTab = "Market"
    @JvmField var whatsappNumber = ""
    @JvmField var telegramLink = ""
    /**
     * Read by the drawer's share item. While it is blank, sharing shows a toast instead of opening
     * the chooser.
     */
    var shareLink = ""

    /**
     * The first back press while the drawer is open only closes the drawer. Otherwise a
     * confirmation dialog is built in code, with no layout resource.
     */
    override fun onBackPressed() {
        if (drawerLayout.isOpen) {
            drawerLayout.closeDrawers()
        } else {
            // Show custom exit confirmation dialog
            val dialog = Dialog(this).apply {
                // The title feature has to be dropped before content is set. The transparent
                // window background lets the rounded white container show its own corners.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.setBackgroundDrawableResource(android.R.color.transparent)
            }

            // Every size below is in dp, turned into pixels with this factor. For example, 28 dp
            // at a density of 2.0 gives 56 px of padding.
            val density = resources.displayMetrics.density

            // Root container
            val container = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setPadding((28 * density).toInt(), (28 * density).toInt(), (28 * density).toInt(), (24 * density).toInt())
                background = GradientDrawable().apply {
                    setColor(Color.WHITE)
                    cornerRadius = 20 * density
                }
                elevation = 12 * density
            }

            // Emoji / Icon
            val emojiText = TextView(this).apply {
                text = "👋"
                textSize = 42f
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            // Views are added in order, so the dialog reads from top to bottom as emoji, title,
            // subtitle and then the button row.
            container.addView(emojiText)

            // Title
            val titleText = TextView(this).apply {
                text = "Leaving so soon?"
                setTextColor(0xFF0F172A.toInt())
                textSize = 20f
                setTypeface(null, android.graphics.Typeface.BOLD)
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = (12 * density).toInt() }
            }
            container.addView(titleText)

            // Subtitle
            val subtitleText = TextView(this).apply {
                text = "Are you sure you want to exit\nDream Matka?"
                setTextColor(0xFF64748B.toInt())
                textSize = 14f
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = (8 * density).toInt() }
            }
            container.addView(subtitleText)

            // Buttons row
            val buttonRow = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = (24 * density).toInt() }
            }

            // Cancel button
            val cancelButton = TextView(this).apply {
                text = "No, Stay"
                setTextColor(0xFF1A1F6B.toInt())
                textSize = 15f
                setTypeface(null, android.graphics.Typeface.BOLD)
                gravity = Gravity.CENTER
                setPadding(0, (12 * density).toInt(), 0, (12 * density).toInt())
                background = GradientDrawable().apply {
                    setColor(0xFFF0F2FF.toInt())
                    cornerRadius = 12 * density
                    setStroke((2 * density).toInt(), 0xFF1A1F6B.toInt())
                }
                // Both buttons have width 0 and weight 1, so they split the row equally. The 8 dp
                // end and start margins leave a 16 dp gap between them.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                    marginEnd = (8 * density).toInt()
                }
                // Dismissing only closes the dialog, so the user stays on the home screen.
                setOnClickListener { dialog.dismiss() }
            }
            buttonRow.addView(cancelButton)

            // Exit button
            val exitButton = TextView(this).apply {
                text = "Yes, Exit"
                setTextColor(Color.WHITE)
                textSize = 15f
                setTypeface(null, android.graphics.Typeface.BOLD)
                gravity = Gravity.CENTER
                setPadding(0, (12 * density).toInt(), 0, (12 * density).toInt())
                background = GradientDrawable().apply {
                    setColor(0xFFEF4444.toInt())
                    cornerRadius = 12 * density
                }
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                    marginStart = (8 * density).toInt()
                }
                elevation = 4 * density
                setOnClickListener {
                    dialog.dismiss()
                    // finishAffinity closes this activity and every activity below it in the same
                    // task, not just Home.
                    finishAffinity()
                }
            }
            buttonRow.addView(exitButton)

            container.addView(buttonRow)

            dialog.setContentView(container)
            // Width is set after setContentView, at 85% of the screen. On a 1080 px wide screen
            // that is 918 px, and the height wraps the content.
            dialog.window?.setLayout(
                (resources.displayMetrics.widthPixels * 0.85).toInt(),
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            dialog.show()

            // Spring scale-in animation
            dialog.window?.let { win ->
                val decorView = win.decorView
                // The start state is set after show(), when the window's decor view exists. The
                // view then springs from 80% size and full transparency to normal over 280 ms, and
                // the overshoot makes it briefly pass full size.
                decorView.scaleX = 0.8f
                decorView.scaleY = 0.8f
                decorView.alpha = 0f
                decorView.animate()
                    .scaleX(1f).scaleY(1f).alpha(1f)
                    .setDuration(280)
                    .setInterpolator(android.view.animation.OvershootInterpolator(1.1f))
                    .start()
            }
        }
    }

    /**
     * Order matters here: views must be bound before any listener or loader touches them, and
     * gamesAdapter must exist before refreshGameList runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout and most view ids are looked up by name at runtime, while a few views use
        // generated R ids directly.
        setContentView(resources.getIdentifier("activity_home", "layout", packageName))

        prefManager = PrefManager(this)

        drawerLayout = findViewById(resources.getIdentifier("drawerLayout", "id", packageName))
        navigationView = findViewById(resources.getIdentifier("navigationView", "id", packageName))
        bottomNavigation = findViewById(resources.getIdentifier("bottomNavigation", "id", packageName))
        toolbar = findViewById(resources.getIdentifier("toolbar", "id", packageName))
        welcomeText = findViewById(resources.getIdentifier("tvWelcome", "id", packageName))
        mobileText = findViewById(resources.getIdentifier("tvMobile", "id", packageName))
        walletBalanceText = findViewById(resources.getIdentifier("tvWalletBalance", "id", packageName))
        swipeRefresh = findViewById(resources.getIdentifier("swipeRefreshHome", "id", packageName))
        addMoneyButton = findViewById(resources.getIdentifier("btnAddMoney", "id", packageName))
        withdrawButton = findViewById(resources.getIdentifier("btnWithdraw", "id", packageName))
        whatsappButton = findViewById(resources.getIdentifier("btnWhatsapp", "id", packageName))

        telegramButton = findViewById(resources.getIdentifier("btnTelegram", "id", packageName))
        gamesRecycler = findViewById(resources.getIdentifier("rvGames", "id", packageName))
        marketTab = findViewById(R.id.tabMarket)
        starlineTab = findViewById(R.id.tabStarline)
        marketTabText = findViewById(R.id.tvTabMarket)
        starlineTabText = findViewById(R.id.tvTabStarline)
        marketIcon = findViewById(R.id.iconMarket)
        starlineIcon = findViewById(R.id.iconStarline)

        notificationContainer = findViewById(R.id.notificationContainer)
        notificationBadge = findViewById(R.id.tvNotificationBadge)

        // A tap on the bell area always opens the notice board, whatever the badge shows.
        notificationContainer.setOnClickListener {
            // Opens the notice board
            startActivity(Intent(this, NoticeBoardActivity::class.java))
        }

        // Populate Nav Header
        val drawerHeader = navigationView.getHeaderView(0)
        val headerName = drawerHeader.findViewById<TextView>(R.id.headerName)
        val headerMobile = drawerHeader.findViewById<TextView>(R.id.headerMobile)
        val headerInitials = drawerHeader.findViewById<TextView>(R.id.headerInitials)
        val headerBalance = drawerHeader.findViewById<TextView>(R.id.headerBalance)

        // When no name is stored, "User" is used. The initial then becomes "U", and a stored name
        // "alice" would give "A".
        val uName = prefManager.prefs.getString("user_name", null) ?: "User"
        headerName.text = uName
        headerMobile.text = prefManager.getUserMobile() ?: ""
        headerInitials?.text = uName.firstOrNull()?.uppercase() ?: "U"
        // The drawer balance starts as a fixed zero and is not filled in by this method.
        headerBalance?.text = "₹ 0.00"

        // Setup Toolbar
        setSupportActionBar(toolbar)


        // The same app_name string serves as the accessibility label for both opening and closing
        // the drawer.
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar,
            resources.getIdentifier("app_name", "string", packageName),  // label for open drawer
            resources.getIdentifier("app_name", "string", packageName)   // label for close drawer
        )

        drawerLayout.addDrawerListener(toggle)
        // syncState matches the hamburger icon to the drawer's current open or closed state after
        // the toggle is attached.
        toggle.syncState()

        // White hamburger icon
        val hamburgerDrawable = toggle.drawerArrowDrawable
        val arrowColor = Color.WHITE
        // The paint is recoloured and redrawn only when it is not already white.
        if (arrowColor != hamburgerDrawable.paint.color) {
            hamburgerDrawable.paint.color = arrowColor
            hamburgerDrawable.invalidateSelf()
        }

        // Setup Navigation View
        navigationView.setNavigationItemSelectedListener {
            // openDrawerItem may start another activity and finish this one, so the drawer is
            // closed afterwards in the same callback.
            openDrawerItem(it.itemId)
            drawerLayout.closeDrawers()
            true
        }


        bottomNavigation.alpha = 1f
        // The redraw and relayout are posted, so they run after the current layout pass rather
        // than during onCreate.
        bottomNavigation.post {
            bottomNavigation.invalidate()
            bottomNavigation.requestLayout()
        }

        // Setup Bottom Navigation
        bottomNavigation.setOnItemSelectedListener(NavigationAndTokenListener(1, this))


        // Highlight home items
        navigationView.setCheckedItem(R.id.nav_home)
        // These calls mark Home as the current entry in both the drawer and the bottom bar.
        bottomNavigation.selectedItemId = R.id.bottom_home

        // Load user info
        val userName = prefManager.prefs.getString("user_name", null) ?: "User"
        val userMobile = prefManager.getUserMobile() ?: ""
        // The greeting uses the same fallback as the drawer header, giving "Welcome, User!" when
        // no name is stored.
        welcomeText.text = "Welcome, $userName!"
        mobileText.text = userMobile

         // These start three independent background loads. None of them waits for another, and
         // they can finish in any order.
         loadWallet()
         loadNotifications()
         loadBanners()

        // Add Money and Telegram share HomeActionClickListener and are told apart only by the mode
        // argument, 0 or 1.
        addMoneyButton.setOnClickListener(HomeActionClickListener(this, 0))

        withdrawButton.setOnClickListener {

            startActivity(Intent(this, WithdrawFundsActivity::class.java))
        }

        // WhatsAppClickListener is also used for the Starline tab below, with mode 0 there instead
        // of 1.
        whatsappButton.setOnClickListener(WhatsAppClickListener(this, 1))
        telegramButton.setOnClickListener(HomeActionClickListener(this, 1))
        // A pull to refresh reloads wallet, games and results; the wallet callback stops the spinner.
        swipeRefresh.setOnRefreshListener(MultiActionListener(1, this))

        FirebaseMessaging.getInstance().token

        // Setup games list
        gamesAdapter = GamesAdapter()
        // A vertical linear list of game cards. The adapter starts empty and is filled later
        // through gamesAdapter.games.
        gamesRecycler.setLayoutManager(LinearLayoutManager(this))
        gamesRecycler.setAdapter(gamesAdapter)

        // Choosing Market first updates selectedTab, then restyles both tabs from it, then reloads
        // the list. Reversing the first two steps would style the tabs from the old value.
        marketTab.setOnClickListener { selectedTab = "Market"; updateTabSelection(); refreshGameList() }
        starlineTab.setOnClickListener(WhatsAppClickListener(this, 0))

        // Load games
        refreshGameList()
        // Load market status in background
        loadMarketStatus()
        // Run shimmer animation
        val shimmerView = findViewById<View>(R.id.shimmerView)
        // The shimmer and pulse animations start once here and are not restarted in onResume.
        val shimmerAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.shimmer_slide)
        shimmerView.startAnimation(shimmerAnim)

        // Run border pulse glow animation
        val orbitRing = findViewById<View>(R.id.orbitRing)
        val pulseGlowAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.border_pulse_glow)
        orbitRing.startAnimation(pulseGlowAnim)

        // Run glowing bell border animation
        val addMoneyIcon = findViewById<android.widget.ImageView>(R.id.ivAddMoneyIcon)
        val glowAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.icon_attention)
        // The listener swaps the icon's artwork: the glow image without tint while the animation
        // plays, then the blue bell tinted white when it ends.
        glowAnim.setAnimationListener(object : android.view.animation.Animation.AnimationListener {
            override fun onAnimationStart(animation: android.view.animation.Animation?) {
                addMoneyIcon.background = null
                addMoneyIcon.setImageResource(R.drawable.notification_glow)
                addMoneyIcon.imageTintList = null
            }

            override fun onAnimationEnd(animation: android.view.animation.Animation?) {
                addMoneyIcon.background = null
                addMoneyIcon.setImageResource(R.drawable.ic_notification_blue)
                addMoneyIcon.imageTintList = android.content.res.ColorStateList.valueOf(android.graphics.Color.WHITE)
            }
            override fun onAnimationRepeat(animation: android.view.animation.Animation?) {}
        })
        // The listener is set before the animation starts, so onAnimationStart is sure to run.
        addMoneyIcon.startAnimation(glowAnim)
    }

    /**
     * Market status and wallet reload each time the screen returns to the foreground. On first
     * launch both therefore run twice, once from onCreate and once here.
     */
    override fun onResume() {
        super.onResume()
        loadMarketStatus()
        loadWallet()
    }

    /**
     * The attempt number starts at 0. It and MAX_ATTEMPTS are passed to the fetcher so that a
     * retry can call back with a higher attempt.
     */
    fun loadNotifications(attempt: Int = 0) {
        CoroutineScope(Dispatchers.IO).launch {
            FetchContactInfoCoroutine(this@HomeActivity, attempt, MAX_ATTEMPTS).run()
        }
    }

    /**
     * Used by refreshGameList. The fetcher gets the activity, so it can reach gamesAdapter and
     * resultsByName.
     */
    fun loadResults(attempt: Int = 0) {
        CoroutineScope(Dispatchers.IO).launch {
            FetchGamesCoroutine(this@HomeActivity, attempt, MAX_ATTEMPTS).run()
        }
    }

    /**
     * Runs on the IO dispatcher through fetchNotificationCount, with the same attempt counting as
     * the other loaders.
     */
    fun loadMarketStatus(attempt: Int = 0) {
        CoroutineScope(Dispatchers.IO).launch {
            fetchNotificationCount(attempt, MAX_ATTEMPTS)
        }
    }

    fun loadStarlineResults(attempt: Int = 0) {
        CoroutineScope(Dispatchers.IO).launch {
            fetchResults(attempt, MAX_ATTEMPTS)
        }
    }

    /**
     * Despite the name, this runs fetchSettings with the activity. The link fields, such as
     * shareLink, are non-private, so it can set them.
     */
    fun loadBanners(attempt: Int = 0) {
        CoroutineScope(Dispatchers.IO).launch {
            fetchSettings(this@HomeActivity, attempt, MAX_ATTEMPTS)
        }
    }

    /**
     * Returns at once, and launches nothing, when no mobile number is stored. In that case the
     * callback is never passed on.
     */
    fun loadWallet(callback: (() -> Unit)? = null, attempt: Int = 0) {
        val mobile = prefManager.getUserMobile() ?: return
        CoroutineScope(Dispatchers.IO).launch {
            // The optional callback is wrapped in a lambda, so a null callback becomes a no-op
            // when the fetcher invokes it.
            fetchWalletCoroutine(mobile, attempt, MAX_ATTEMPTS, this@HomeActivity) { callback?.invoke() }
        }
    }

    /**
     * Clears the current cards and redraws right away, so stale entries disappear before both
     * result loaders start. The empty list is added back, which leaves the adapter empty.
     */
    fun refreshGameList() {
        val updated = emptyList<Game>()
        gamesAdapter.games.clear()
        gamesAdapter.games.addAll(updated)
        gamesAdapter.notifyDataSetChanged()
        loadResults()
        loadStarlineResults()
    }

    /** Drawer items go where BasePageActivity.handleNavigationItem sends them; Home is finished, as in NavigationAndTokenListener. */
    fun openDrawerItem(itemId: Int) {
        // Each plain destination is mapped to a class, then started, and Home is finished. Logout
        // and share handle themselves and return early, and any unknown id does nothing.
        val target: Class<*> = when (itemId) {
            R.id.nav_profile -> ProfileActivity::class.java
            R.id.nav_winning -> WinningActivity::class.java
            R.id.nav_wallet -> WalletActivity::class.java
            R.id.nav_change_password -> ChangePasswordActivity::class.java
            R.id.nav_support -> SupportActivity::class.java
            R.id.nav_bank -> BankDetailsActivity::class.java
            R.id.nav_game_rate -> GameRatesActivity::class.java
            R.id.nav_passbook -> PassbookActivity::class.java
            R.id.nav_notice -> NoticeBoardActivity::class.java
            R.id.nav_logout -> {
                prefManager.clear()
                // The new-task and clear-task flags wipe the back stack, so back from the login
                // screen cannot return to a signed-in screen. Preferences are cleared first.
                startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
                return
            }
            R.id.nav_share -> {
                // Sharing sends plain text with shareLink appended through a system chooser. Home
                // stays open because this branch returns before finish().
                if (shareLink.isBlank()) Toast.makeText(this, "Share link not available", Toast.LENGTH_SHORT).show()
                else startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "Hey! Join Lucky Star and start winning today! Download now: $shareLink"), "Share via"))
                return
            }
            else -> return
        }
        startActivity(Intent(this, target))
        finish()
    }

    companion object {
        /** Each Home fetcher retries 1.5 s apart until its attempt number reaches this. */
        const val MAX_ATTEMPTS = 3
    }

    /**
     * Only two visual states exist: "Market" styles the market tab as selected, and any other
     * value styles the starline tab. Both tabs are always set, so no stale styling remains.
     */
    fun updateTabSelection() {
        val selectedColor = Color.WHITE
        val unselectedColor = android.graphics.Color.parseColor("#6B7280")
        if (selectedTab == "Market") {
            marketTab.setBackgroundResource(R.drawable.tab_selected_bg)
            starlineTab.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            marketTabText.setTextColor(selectedColor)
            starlineTabText.setTextColor(unselectedColor)
            marketIcon.setColorFilter(selectedColor)
            starlineIcon.setColorFilter(unselectedColor)
        } else {
            starlineTab.setBackgroundResource(R.drawable.tab_selected_bg)
            marketTab.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            starlineTabText.setTextColor(selectedColor)
            marketTabText.setTextColor(unselectedColor)
            starlineIcon.setColorFilter(selectedColor)
            marketIcon.setColorFilter(unselectedColor)
        }
    }

    /**
     * Lower-cases the name with the root locale, trims it and removes all whitespace, so " Star
     * Day " becomes "starday". A null name gives "", which then acts as an ordinary map key.
     */
    fun normalizeGameName(name: String?): String {
        return name?.lowercase(Locale.ROOT)?.trim()?.replace("\\s+".toRegex(), "") ?: ""
    }

    /**
     * An inner class, so it and its holders can read the activity's resources, resultsByName and
     * the start methods.
     */
    inner class GamesAdapter : RecyclerView.Adapter<GamesAdapter.GameViewHolder>() {
        val games = mutableListOf<Game>()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
            // The card layout is found by name each time a holder is created. Holders are
            // recycled, so this does not happen on every bind.
            val layout = resources.getIdentifier("item_game_card", "layout", packageName)
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return GameViewHolder(view)
        }
        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            holder.bind(games[position])
        }
        override fun getItemCount(): Int = games.size
        /**
         * Each view is found once per holder. bind then sets every property it changes in both
         * directions, because a holder can be reused for a different game.
         */
        inner class GameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val gameNameText = view.findViewById<TextView>(
                resources.getIdentifier("tvGameName", "id", packageName)
            )
            val openTimeText = view.findViewById<TextView>(
                resources.getIdentifier("tvOpenTime", "id", packageName)
            )
            val closeTimeText = view.findViewById<TextView>(
                resources.getIdentifier("tvCloseTime", "id", packageName)
            )
            val statusText = view.findViewById<TextView>(
                resources.getIdentifier("tvStatus", "id", packageName)
            )
            val openResultText = view.findViewById<TextView>(
                resources.getIdentifier("tvOpenResult", "id", packageName)
            )
            val closeResultText = view.findViewById<TextView>(
                resources.getIdentifier("tvCloseResult", "id", packageName)
            )
            val jodiResultText = view.findViewById<TextView>(
                resources.getIdentifier("tvJodiResult", "id", packageName)
            )
            val resultContainer = view.findViewById<View>(
                resources.getIdentifier("resultContainer", "id", packageName)
            )
            val playButton = view.findViewById<View>(
                resources.getIdentifier("btnPlay", "id", packageName)
            )
            val orbitRing = view.findViewById<ImageView>(
                resources.getIdentifier("orbitRing", "id", packageName)
            )
            val chartButton = view.findViewById<View>(
                resources.getIdentifier("btnChart", "id", packageName)
            )

            fun bind(game: Game) {
                gameNameText.text = game.gameName
                openTimeText.text = game.openTime
                closeTimeText.text = game.closeTime
                val result = game.result
                // The game's own result fields win, one at a time, and resultsByName fills in only
                // the fields that are missing. Lookup uses the same normalisation as the map keys.
                val resultItem = resultsByName[normalizeGameName(game.gameName)]

                var openPanna = result?.openPanna ?: resultItem?.openPanna
                var closePanna = result?.closePanna ?: resultItem?.closePanna

                var openDigit = result?.openDigit ?: resultItem?.openDigit

                var closeDigit = result?.closeDigit ?: resultItem?.closeDigit


                // A digit counts as published only when it is neither blank nor "-".
                val hasClose = !closeDigit.isNullOrBlank() && closeDigit != "-"
                val hasOpen = !openDigit.isNullOrBlank() && openDigit != "-"

                fun getCurrentDateTime(): LocalDateTime = LocalDateTime.now()
                val now = getCurrentDateTime()
                // A close digit always means Closed. An open digit alone means the close session,
                // until the close time passes. With no digits, the schedule decides. For example,
                // with open 10:00, close 12:00 and the time 11:00, the result is CloseSessionOnly.
                val status = if (hasClose) {
                    // Market fully closed
                    SessionState.Closed
                } else if (hasOpen) {
                    // In close session (openTime already passed)
                    var close = DateTimeParser.parseDateTime(game.closeTime, now.toLocalDate())
                    val open = DateTimeParser.parseDateTime(game.openTime, now.toLocalDate())

                    // Handle midnight crossing
                    if (open != null && close != null && !close.isAfter(open)) {
                        close = close.plusDays(1)
                    }

                    // The market is Closed from the close time onward. If the close time cannot be
                    // parsed, the open-digit branch stays in CloseSessionOnly.
                    if (close != null && !now.isBefore(close)) {
                        SessionState.Closed
                    } else {
                        SessionState.CloseSessionOnly
                    }
                } else {
                    // Neither open nor close result → normal schedule
                    val open = DateTimeParser.parseDateTime(game.openTime, now.toLocalDate())
                    var close = DateTimeParser.parseDateTime(game.closeTime, now.toLocalDate())

                    // Handle midnight crossing
                    if (open != null && close != null && !close.isAfter(open)) {
                        close = close.plusDays(1)
                    }

                    when {
                        // With no results, the state is Closed at or after the close time, Open
                        // before the open time or when the open time cannot be parsed, and
                        // CloseSessionOnly between the two.
                        close != null && !now.isBefore(close) -> SessionState.Closed
                        open == null || now.isBefore(open) -> SessionState.Open
                        else -> SessionState.CloseSessionOnly
                    }
                }
                val statusLabel: String
                val statusColor: Int

                // Apply to card UI
                if (status == SessionState.Closed) {
                    statusLabel = "● Market Closed"
                    statusColor = 0xFFF44336.toInt()
                } else if (status == SessionState.CloseSessionOnly) {
                    statusLabel = "● Close Session Active"
                    statusColor = 0xFFFFC107.toInt()
                } else {
                    statusLabel = "● Market Open"
                    statusColor = 0xFF4CAF50.toInt()
                }

                statusText.text = statusLabel
                statusText.setTextColor(statusColor)

                // Play button background matches market status
                val playBgRes = if (status == SessionState.Closed) R.drawable.btn_play_circle else R.drawable.btn_play_circle_green
                playButton.setBackgroundResource(playBgRes)
                
                // Show/hide rotating orbit ring (borderline) on play button based on market status
                if (status == SessionState.Closed) {
                    // Market closed - remove the orbit border
                    orbitRing.clearAnimation()
                    orbitRing.visibility = View.GONE
                } else {
                    // Market open - show the orbit border
                    orbitRing.visibility = View.VISIBLE
                    
                    // Load animated drawable resource as GIF using Glide
                    try {
                        // When the "playbutton" drawable is missing, getIdentifier returns 0. That
                        // case and any thrown exception both fall back to the green ring with a
                        // rotate animation.
                        val drawableId = itemView.context.resources.getIdentifier(
                            "playbutton", 
                            "drawable", 
                            itemView.context.packageName
                        )
                        if (drawableId != 0) {
                            Glide.with(itemView.context)
                                .asGif()
                                .load(drawableId)
                                .into(orbitRing)
                        } else {
                            // Fallback to vector drawable if resource not found
                            orbitRing.setImageResource(R.drawable.orbit_ring_green)
                            val rotateAnim = android.view.animation.AnimationUtils.loadAnimation(
                                itemView.context, 
                                R.anim.rotate_orbit
                            )
                            orbitRing.startAnimation(rotateAnim)
                        }
                    } catch (e: Exception) {
                        // Fallback to vector drawable
                        orbitRing.setImageResource(R.drawable.orbit_ring_green)
                        val rotateAnim = android.view.animation.AnimationUtils.loadAnimation(
                            itemView.context, 
                            R.anim.rotate_orbit
                        )
                        orbitRing.startAnimation(rotateAnim)
                    }
                }


               // A missing panna or one shown as "---" is displayed as "***".
               if (openPanna.isNullOrBlank() || openPanna == "---") openPanna = "***"

               if (closePanna.isNullOrBlank() || closePanna == "---") closePanna = "***"

                // When both digits are published they are joined into a pair, so "4" and "7"
                // become "47". When only the open digit exists it is shown alone. When the open
                // digit is missing it becomes "**".
                if (!openDigit.isNullOrBlank() &&
                    openDigit != "-" &&
                    !closeDigit.isNullOrBlank() &&
                    closeDigit != "-"
                ) {
                    openDigit = openDigit + closeDigit
                } else if (openDigit.isNullOrBlank() || openDigit == "-") {
                    openDigit = "**"
                }

                
                    resultContainer.visibility = View.VISIBLE
                    openResultText.text = openPanna
                    closeResultText.text = closePanna
                    jodiResultText.text = openDigit
                    // The pair text is hidden only for the "**" placeholder. The panna texts stay
                    // visible even when they show "***".
                    jodiResultText.visibility = if (openDigit == "**") View.GONE else View.VISIBLE


                // The click uses the status captured at bind time. A card that stays on screen
                // past a boundary keeps its old behaviour until it is bound again.
                playButton.setOnClickListener {

                    // Open and CloseSessionOnly both open the game menu; close_session_only is true
                    // only for the close session.
                    when (status) {
                        SessionState.Closed -> {
                            // A closed market shows an info dialog instead of opening the game
                            // screen.
                            state.dialogs.InfoDialog().show(
                                title = "Market Closed",
                                subTitle = "Please Try Again Tomorrow",
                                painterResId = resources.getIdentifier(
                                    "ic_close",
                                    "drawable",
                                    packageName
                                ),
                                supportFragmentManager
                            )
                            return@setOnClickListener
                        }

                        // Both open states start GamePlayActivity with the same extras. Only the
                        // close_session_only flag differs between them.
                        SessionState.Open -> {
                            val intent = Intent(this@HomeActivity, GamePlayActivity::class.java)
                            intent.putExtra("game_name", game.gameName)
                            intent.putExtra("game_id", game.id).putExtra("open_time", game.openTime).putExtra("close_time", game.closeTime)
                            intent.putExtra("close_session_only", false)
                            startActivity(intent)
                        }

                        SessionState.CloseSessionOnly -> {
                            val intent = Intent(this@HomeActivity, GamePlayActivity::class.java)
                            intent.putExtra("game_name", game.gameName)
                            intent.putExtra("game_id", game.id).putExtra("open_time", game.openTime).putExtra("close_time", game.closeTime)
                            intent.putExtra("close_session_only", true)
                            startActivity(intent)
                        }
                    }

                }
   
                // The chart button is shown and wired only for a non-empty chart URL. Otherwise it
                // is hidden, so a recycled card does not keep another game's link.
                val chartUrl = game.chartUrl
                if (!chartUrl.isNullOrEmpty()) {
                    chartButton.visibility = View.VISIBLE
                    chartButton.setOnClickListener {
                        val intent = Intent(this@HomeActivity, ChartActivity::class.java)
                        intent.putExtra("game_name", game.gameName)
                        intent.putExtra("chart_url", chartUrl)
                        startActivity(intent)
                    }
                } else {
                    chartButton.visibility = View.GONE
                }
            }
        }
    }
}
