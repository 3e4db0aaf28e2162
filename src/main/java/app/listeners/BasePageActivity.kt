/*
 * Provides the shared shell for the app's page screens: one layout with a drawer, a bottom bar, a
 * toolbar, a wallet balance, pull-to-refresh and a transaction list, which subclasses fill through
 * four abstract getters. onCreate binds every view and wires the drawer and bottom-bar listeners
 * into handleNavigationItem, which hands most destinations to startPageActivity, so each page
 * replaces the current one instead of stacking. onResume and refreshPage call refreshBalance,
 * which fetches on the IO dispatcher and returns to the main thread before showWalletBalance
 * writes the views. Subclasses pass their data to showTransactions, which binds rows through the
 * inner TransactionAdapter.
 */
package app.listeners

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorrerio.R
import com.dorrerio.network.RetrofitClient
import com.dorrerio.network.Transaction
import com.dorrerio.ui.BankDetailsActivity
import com.dorrerio.ui.ChangePasswordActivity
import com.dorrerio.ui.GameRatesActivity
import com.dorrerio.ui.HomeActivity
import com.dorrerio.ui.LoginActivity
import com.dorrerio.ui.NoticeBoardActivity
import com.dorrerio.ui.PassbookActivity
import com.dorrerio.ui.ProfileActivity
import com.dorrerio.ui.SupportActivity
import com.dorrerio.ui.WalletActivity
import com.dorrerio.ui.WinningActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All lateinit views are bound in onCreate after setContentView, so reading any of them before
 * onCreate runs throws.
 */
abstract class BasePageActivity : AppCompatActivity() {

    lateinit var drawerLayout: DrawerLayout
    lateinit var navigationView: NavigationView
    lateinit var bottomNavigation: BottomNavigationView
    lateinit var toolbar: Toolbar
    lateinit var titleView: TextView
    lateinit var subtitleView: TextView
    lateinit var walletBalanceView: TextView
    lateinit var swipeRefresh: SwipeRefreshLayout

    lateinit var transactionList: RecyclerView
    lateinit var emptyTransactionsView: TextView

    @JvmField var contentContainer: ViewGroup? = null

    /**
     * The header views come from the inflated drawer header, not the main layout, so they are
     * nullable and always written with safe calls.
     */
    var headerNameView: TextView? = null
    var headerMobileView: TextView? = null
    var headerInitialsView: TextView? = null
    var headerBalanceView: TextView? = null

    lateinit var notificationContainer: View
    lateinit var notificationBadgeView: TextView
    /**
     * Stays blank until assigned, and while it is blank the share item only shows a toast.
     */
    var shareLink: String = ""

    /**
     * Used twice in onCreate, as the toolbar title and as the text of titleView.
     */
    abstract fun getPageTitle(): String
    abstract fun getNavItemId(): Int
    abstract fun getSubtitle(): String
    /**
     * Drives both the checked drawer item and the back-press rule, where the wallet item sends
     * back presses to WalletActivity.
     */
    abstract fun getCheckedNavItemId(): Int

    /**
     * Defaults to the page's own nav item; a subclass can return null to leave the bottom bar's
     * selection unchanged.
     */
    open fun getDefaultBottomItemId(): Int? = getNavItemId()

    // ==================== Navigation Helpers ====================

    var updatingNavSelection = false

    /**
     * Drawer ids and bottom-bar ids for the same destination share one branch; ids that match no
     * branch do nothing.
     */
    fun handleNavigationItem(itemId: Int) {
        when (itemId) {
            R.id.nav_home, R.id.bottom_home -> startPageActivity(HomeActivity::class.java)
            R.id.nav_profile -> startPageActivity(ProfileActivity::class.java)
            R.id.nav_winning, R.id.bottom_winning -> startPageActivity(WinningActivity::class.java)
            R.id.nav_wallet, R.id.bottom_wallet -> startPageActivity(WalletActivity::class.java)
            R.id.nav_change_password -> startPageActivity(ChangePasswordActivity::class.java)
            R.id.nav_support -> startPageActivity(SupportActivity::class.java)
            R.id.nav_bank -> startPageActivity(BankDetailsActivity::class.java)
            R.id.nav_game_rate, R.id.bottom_game_rate -> startPageActivity(GameRatesActivity::class.java)
            R.id.nav_passbook, R.id.bottom_passbook -> startPageActivity(PassbookActivity::class.java)
            R.id.nav_notice -> startPageActivity(NoticeBoardActivity::class.java)
            R.id.nav_logout -> logout()
            R.id.nav_share -> {
                // A blank link, including one holding only spaces, gets a toast instead of an
                // empty share intent.
                if (shareLink.isBlank()) {
                    showToast("Share link not available")
                } else {
                    try {
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_SUBJECT, "Lucky Star - Play & Win!")
                            putExtra(
                                Intent.EXTRA_TEXT,
                                "Hey! Join Lucky Star and start winning today! Download now: $shareLink"
                            )
                        }
                        // The chooser lets the user pick a target app, and any exception while
                        // starting it is turned into a toast.
                        startActivity(Intent.createChooser(shareIntent, "Share via"))
                    } catch (_: Exception) {
                        showToast("Could not share")
                    }
                }
            }
        }
    }

    fun logout() {
        // Clears every stored key, which includes user_mobile, so refreshBalance makes no request
        // afterwards.
        val prefs = getSharedPreferences("dream_matka_prefs", MODE_PRIVATE)
        prefs.edit().clear().apply()
        val intent = Intent(this, LoginActivity::class.java)
        // NEW_TASK together with CLEAR_TASK empties the back stack, so back from the login screen
        // cannot return to a signed-in page.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    // ==================== Wallet Balance ====================

    fun refreshBalance() {
        val prefs = getSharedPreferences("dream_matka_prefs", MODE_PRIVATE)
        // Without a stored mobile number no request is made and the shown balance is left as it
        // is.
        val mobile = prefs.getString("user_mobile", null) ?: return

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
                // Views may only be touched on the main thread, so the response is handled after
                // switching from IO to Main.
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val data = response.body()
                        // The balance is written only when the HTTP call succeeds and the body's
                        // success flag is true; failures and exceptions leave the old value in
                        // place.
                        if (data?.success == true) {
                            showWalletBalance(data.data?.balance)
                        }
                    }
                }
            } catch (_: Exception) {
                // silently fail
            }
        }
    }

    fun showWalletBalance(balance: String?) {
        // A null balance shows as zero: the toolbar gets "₹0" with no space and the drawer header
        // gets "₹ 0", matching the spacing of the header's initial "₹ 0.00".
        val displayBalance = balance ?: "0"
        walletBalanceView.text = "₹$displayBalance"
        headerBalanceView?.text = "₹ $displayBalance"
    }

    // ==================== Back Press ====================

    final override fun onBackPressed() {
        // An open drawer takes the back press and only closes.
        if (drawerLayout.isOpen) {
            drawerLayout.closeDrawers()
        } else {
            val fromHome = intent.getBooleanExtra("from_home", false)
            // Goes to Home when the page was opened with from_home, when its checked item is not
            // the wallet, or when it is WalletActivity itself; only other wallet-checked pages
            // fall back to WalletActivity.
            if (fromHome
                || getCheckedNavItemId() != R.id.nav_wallet
                || javaClass == WalletActivity::class.java
            ) {
                startPageActivity(HomeActivity::class.java)
            } else {
                startPageActivity(WalletActivity::class.java)
            }
        }
    }

    // ==================== Initialization ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The template layout must be set before any findViewById below, or every lookup returns
        // null.
        setContentView(R.layout.activity_page_template)

        // Launched on the IO dispatcher with this activity as its block.
        lifecycleScope.launch(Dispatchers.IO, block = FetchSettingsCoroutine(this@BasePageActivity))
        drawerLayout = findViewById(R.id.drawerLayout)
        navigationView = findViewById(R.id.navigationView)
        bottomNavigation = findViewById(R.id.bottomNavigation)
        toolbar = findViewById(R.id.toolbar)
        titleView = findViewById(R.id.tvTitle)
        subtitleView = findViewById(R.id.tvSubtitle)
        walletBalanceView = findViewById(R.id.tvWalletBalance)
        swipeRefresh = findViewById(R.id.swipeRefresh)

        transactionList = findViewById(R.id.rvTransactions)
        emptyTransactionsView = findViewById(R.id.tvEmptyTransactions)

        contentContainer = findViewById(R.id.contentContainer)
        // A RecyclerView shows nothing until it has a layout manager, so this is set once here,
        // before showTransactions assigns an adapter.
        transactionList.layoutManager = LinearLayoutManager(this)

        notificationContainer = findViewById(R.id.notificationContainer)
        notificationBadgeView = findViewById(R.id.tvNotificationBadge)

        // Tapping the notification area opens the notice board page the same way the drawer item
        // does.
        notificationContainer.setOnClickListener {
            startPageActivity(NoticeBoardActivity::class.java)
        }

        // Setup navigation drawer header
        val headerView = navigationView.inflateHeaderView(R.layout.nav_header)
        headerNameView = headerView.findViewById(R.id.headerName)
        headerMobileView = headerView.findViewById(R.id.headerMobile)
        headerInitialsView = headerView.findViewById(R.id.headerInitials)
        headerBalanceView = headerView.findViewById(R.id.headerBalance)

        val prefs = getSharedPreferences("dream_matka_prefs", MODE_PRIVATE)
        // The initial is the first letter of the stored name, uppercased; a missing name gives
        // "User" and "U", and an empty stored name also gives "U".
        val userName = prefs.getString("user_name", null) ?: "User"
        headerNameView?.text = userName
        headerMobileView?.text = prefs.getString("user_mobile", null) ?: ""
        headerInitialsView?.text = userName.firstOrNull()?.toString()?.uppercase() ?: "U"
        headerBalanceView?.text = "₹ 0.00"

        toolbar.title = getPageTitle()
        // The toolbar's title is set before it becomes the support action bar.
        setSupportActionBar(toolbar)

        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.app_name,
            R.string.app_name
        )
        // The toggle has to listen to the drawer to animate, and syncState makes the icon match
        // the drawer's current open or closed state.
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        // Make hamburger icon white
        val drawerArrow = toggle.drawerArrowDrawable
        // The icon is repainted white only when its paint holds another color.
        if (Color.WHITE != drawerArrow.paint.color) {
            drawerArrow.paint.color = Color.WHITE
            drawerArrow.invalidateSelf()
        }

        // Returning true marks the item as selected; the drawer is closed after navigation has
        // been requested.
        navigationView.setNavigationItemSelectedListener { item ->
            handleNavigationItem(item.itemId)
            drawerLayout.closeDrawers()
            true
        }
        bottomNavigation.setOnItemSelectedListener { item ->
            if (updatingNavSelection) return@setOnItemSelectedListener true
            handleNavigationItem(item.itemId)
            true
        }
        swipeRefresh.setOnRefreshListener { refreshPage() }
        // Highlights this page's entry in the drawer without firing the item-selected listener.
        navigationView.setCheckedItem(getCheckedNavItemId())

        // The flag is raised only around the programmatic selection, so later taps by the user
        // navigate normally.
        updatingNavSelection = true
        getDefaultBottomItemId()?.let {
            bottomNavigation.selectedItemId = it
        }
        updatingNavSelection = false

        titleView.text = getPageTitle()
        subtitleView.text = getSubtitle()

        bottomNavigation.alpha = 1f
        bottomNavigation.post { }
    }

    /**
     * Runs on every return to the foreground, so the balance and notification count refresh after
     * the user comes back from another page.
     */
    override fun onResume() {
        super.onResume()
        refreshBalance()
        lifecycleScope.launch(Dispatchers.IO,
            block = FetchNotificationCountCoroutine(this@BasePageActivity)
        )
    }

    /**
     * Subclasses may override to reload their own data; the spinner is stopped at once and does
     * not wait for the balance request to finish.
     */
    open fun refreshPage() {
        refreshBalance()
        swipeRefresh.isRefreshing = false
    }

    fun startPageActivity(target: Class<*>) {
        // Choosing the page already shown does nothing; otherwise this activity finishes, so pages
        // replace each other rather than pile up on the back stack.
        if (javaClass == target) return
        startActivity(Intent(this, target))
        finish()
    }

    fun showTransactions(transactions: List<Transaction>) {
        // An empty list shows the empty-state text and hides the list; a non-empty one gets a new
        // adapter on each call.
        if (transactions.isEmpty()) {
            emptyTransactionsView.visibility = View.VISIBLE
            transactionList.visibility = View.GONE
        } else {
            emptyTransactionsView.visibility = View.GONE
            transactionList.visibility = View.VISIBLE
            transactionList.adapter = TransactionAdapter(transactions)
        }
    }

    inner class TransactionAdapter(
        val transactions: List<Transaction>
    ) : RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder>() {

        inner class TransactionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleText: TextView = itemView.findViewById(R.id.tvTxnTitle)
            val subtitleText: TextView = itemView.findViewById(R.id.tvTxnSubtitle)
            val dateText: TextView = itemView.findViewById(R.id.tvTxnDate)
            val amountText: TextView = itemView.findViewById(R.id.tvTxnAmount)
            val statusText: TextView = itemView.findViewById(R.id.tvTxnStatus)
            val iconView: ImageView = itemView.findViewById(R.id.ivTxnIcon)
            /**
             * Assumes the item layout wraps the icon in a container view, whose background is
             * recolored per row.
             */
            val iconContainer: View = iconView.parent as View
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_transaction, parent, false)
            return TransactionViewHolder(view)
        }

        override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
            // Null fields fall back to empty strings, and a null amount to "0", so the checks
            // below never meet null.
            val t = transactions[position]
            val type = t.type?.lowercase() ?: ""
            val mode = t.mode?.lowercase() ?: ""
            val status = t.status?.trim()?.lowercase() ?: ""
            val amount = t.amount ?: "0"

            // Either text can make a row a credit: type "received" with mode "transfer" counts,
            // and everything else is shown as money going out.
            val isCredit = type.contains("received") || type.contains("deposit") ||
                    mode.contains("deposit") || mode.contains("winning")
            val isDebit = mode.contains("withdraw")

            // Mode is checked before type, so type "received" with mode "winning" is titled
            // "Winning"; an unmatched type is shown with its first letter capitalized, and an
            // empty type gives an empty title.
            val displayType = when {
                mode.contains("deposit") -> "Deposit"
                mode.contains("withdraw") -> "Withdrawal"
                mode.contains("winning") -> "Winning"
                type.contains("received") -> "Received"
                type.contains("paid") -> "Paid"
                else -> t.type?.replaceFirstChar { it.uppercase() } ?: "Transaction"
            }
            holder.titleText.text = displayType

            // Subtitle — remark or default
            val subtitle = t.remark ?: ""
            // A remark of 45 characters shows its first 40 followed by "..."; a missing or empty
            // remark shows "Fund transaction".
            holder.subtitleText.text = if (subtitle.length > 40) {
                subtitle.take(40) + "..."
            } else subtitle.ifEmpty { "Fund transaction" }

            // Date & time
            val rawDate = t.date ?: ""
            val rawTime = t.time ?: ""
            val formattedDate = try {
                // Expects year-month-day: month "03" becomes "Mar" and day "05" becomes 5; a month
                // outside 1 to 12 is shown as its raw text.
                val parts = rawDate.split("-")
                if (parts.size == 3) {
                    val monthNames = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
                    val monthFormatted = monthNames.getOrElse(parts[1].toInt() - 1) { parts[1] }
                    val dayFormatted = parts[2].toInt()
                    val yearFormatted = parts[0]
                    val timeParts = rawTime.split(":")
                    val timeFormatted = if (timeParts.size >= 2) {
                        val hour = timeParts[0].toInt()
                        val min = timeParts[1]
                        val ampm = if (hour >= 12) "PM" else "AM"
                        // Converts the 24-hour hour: 14:07 gives "2:07 PM", 12:30 gives "12:30 PM"
                        // and 00:15 gives "12:15 AM"; the minutes are kept as written.
                        val hour12 = if (hour > 12) hour - 12 else if (hour == 0) 12 else hour
                        "$hour12:$min $ampm"
                    } else rawTime
                    "$monthFormatted $dayFormatted, $yearFormatted • $timeFormatted"
                } else "$rawDate • $rawTime"
            } catch (_: Exception) { "$rawDate • $rawTime" }
            holder.dateText.text = formattedDate

            // Amount
            if (!isCredit) {
                holder.amountText.text = "-₹$amount"
                holder.amountText.setTextColor(Color.parseColor("#EF4444"))
                holder.iconContainer.setBackgroundResource(R.drawable.txn_icon_bg_red)
                holder.iconView.setImageResource(R.drawable.ic_withdrawicon)
            } else {
                holder.amountText.text = "+₹$amount"
                holder.amountText.setTextColor(Color.parseColor("#10B981"))
                holder.iconContainer.setBackgroundResource(R.drawable.txn_icon_bg_green)
                holder.iconView.setImageResource(R.drawable.ic_depo)
            }

            // Status
            when (status) {
                "success" -> {
                    holder.statusText.text = "Success"
                    holder.statusText.setBackgroundResource(R.drawable.status_badge_success)
                    holder.iconContainer.setBackgroundResource(R.drawable.txn_icon_bg_green)
                }
                "pending" -> {
                    holder.statusText.text = "Pending"
                    holder.statusText.setBackgroundResource(R.drawable.status_badge_pending)
                    holder.iconContainer.setBackgroundResource(R.drawable.txn_icon_bg_orange)
                }
                else -> {
                    holder.statusText.text = "Rejected"
                    holder.statusText.setBackgroundResource(R.drawable.status_badge_failed)
                    holder.iconContainer.setBackgroundResource(R.drawable.txn_icon_bg_red)
                }
            }
        }

        override fun getItemCount(): Int = transactions.size
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
