/*
 * Lists one day's bids and results inside the BasePageActivity template, hiding the template's own
 * list and inflating a layout with filter tabs, a date label, load-more and a RecyclerView. State
 * is the chosen filter label, the page number and a Calendar holding the day. loadWinnings resets
 * to page 1, and loadPage maps the filter to a request value and calls fetchWinnings on the IO
 * dispatcher. showWinnings then replaces or extends the rows the adapter shares. Changing the date
 * through updateDateLabel or refreshing the page always starts again from page 1.
 */
package com.dorrerio.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listeners.BasePageActivity
import app.listeners.ClickDispatcher
import app.listeners.DialogActionClickListener
import app.listeners.MultiActionClickListener
import app.listeners.TabClickListener
import app.listeners.WinningCounterClickListener
import app.listeners.WinningFilterTabListener
import app.listeners.fetchWinnings
import com.dorrerio.R
import com.dorrerio.network.WinningItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Bids and winnings of one day, filtered by status and loaded page by page. */
class WinningActivity : BasePageActivity() {

    lateinit var tabAll: TextView
    lateinit var tabWon: TextView
    lateinit var tabLost: TextView
    lateinit var tabPending: TextView
    lateinit var dateText: TextView
    lateinit var loadMoreButton: TextView
    lateinit var emptyView: TextView
    /**
     * Compared in loadPage against "Won", "Lost" and "Bid Placed"; any other value requests
     * everything.
     */
    @JvmField var selectedFilter = "All"
    @JvmField var selectedTab = 0
    @JvmField var page = 1
    /**
     * Starts at the current day; the label and the request date are both formatted from it.
     */
    @JvmField val calendar: Calendar = Calendar.getInstance()
    private val rows = mutableListOf<WinningItem>()
    /**
     * The adapter holds rows by reference, so showWinnings changes the list in place and then
     * notifies it.
     */
    private val adapter = WinningAdapter(rows)

    override fun getPageTitle(): String = "My Winnings"
    override fun getSubtitle(): String = "Your bids and results"
    override fun getNavItemId(): Int = R.id.bottom_winning
    override fun getCheckedNavItemId(): Int = R.id.nav_winning

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The template's transaction list and empty view are hidden because this screen shows its
        // own list.
        transactionList.visibility = View.GONE
        emptyTransactionsView.visibility = View.GONE
        contentContainer?.let { container ->
            container.removeAllViews()
            val content = LayoutInflater.from(this).inflate(R.layout.activity_winning, container, false)
            container.addView(content)
            tabAll = content.findViewById(R.id.tabAll)
            tabWon = content.findViewById(R.id.tabWon)
            tabLost = content.findViewById(R.id.tabLost)
            tabPending = content.findViewById(R.id.tabPending)
            dateText = content.findViewById(R.id.tvWinningDate)
            loadMoreButton = content.findViewById(R.id.btnLoadMore)
            emptyView = content.findViewById(R.id.tvNoWinnings)
            val list = content.findViewById<RecyclerView>(R.id.rvWinnings)
            list.layoutManager = LinearLayoutManager(this)
            list.adapter = adapter

            // One filter listener is shared by all four tabs, each reaching it through a different
            // wrapper and id.
            val tabClick = WinningFilterTabListener(this)
            tabAll.setOnClickListener(TabClickListener(tabClick, this, 0))
            tabLost.setOnClickListener(TabClickListener(tabClick, this, 1))
            tabWon.setOnClickListener(MultiActionClickListener(tabClick, 5, this))
            tabPending.setOnClickListener(DialogActionClickListener(tabClick, 4, this))
            dateText.setOnClickListener(ClickDispatcher(8, this))
            content.findViewById<View>(R.id.btnNextDay).setOnClickListener(WinningCounterClickListener(this, 1))
            loadMoreButton.setOnClickListener(WinningCounterClickListener(this, 0))
            // Only styles the All tab; it matches the initial "All" filter but does not set it.
            selectTab(tabAll)
        }
        // Besides setting the label, this starts the first load of page 1.
        updateDateLabel()
    }

    override fun refreshPage() {
        super.refreshPage()
        loadWinnings()
    }

    fun selectTab(tab: TextView) {
        // Only the given tab gets the selected background and white text; the others lose their
        // background and turn grey.
        for (t in listOf(tabAll, tabWon, tabLost, tabPending)) {
            if (t == tab) {
                t.setBackgroundResource(R.drawable.tab_selected_bg)
                t.setTextColor(Color.WHITE)
            } else {
                t.background = null
                t.setTextColor(ContextCompat.getColor(this, R.color.text_grey))
            }
        }
    }

    /** Shows the chosen day and reloads from its first page. */
    fun updateDateLabel() {
        dateText.text = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(calendar.time)
        loadWinnings()
    }

    fun loadWinnings() {
        // Resetting the page makes showWinnings clear old rows instead of appending.
        page = 1
        loadPage()
    }

    fun loadPage() {
        // Returns quietly without a request when no mobile is stored, leaving the list unchanged.
        val mobile = getSharedPreferences("dream_matka_prefs", MODE_PRIVATE).getString("user_mobile", null) ?: return
        val filter = when (selectedFilter) {
            "Won" -> "won"
            "Lost" -> "lost"
            "Bid Placed" -> "pending"
            else -> "all"
        }
        // Locale.US keeps the request date in ASCII digits whatever the device locale; the label
        // uses the default locale.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)
        // Copies the page number now, so the fetch gets this value even if page changes before it
        // runs.
        val requested = page
        lifecycleScope.launch(Dispatchers.IO) { fetchWinnings(mobile, date, filter, requested, this@WinningActivity) }
    }

    /** Page 1 replaces the list, later pages are appended. */
    fun showWinnings(items: List<WinningItem>, forPage: Int, hasMore: Boolean) {
        // For example, page 2 with 20 items adds them under the existing rows, while page 1 starts
        // from an empty list.
        if (forPage == 1) rows.clear()
        rows.addAll(items)
        adapter.notifyDataSetChanged()
        // The empty message depends on the whole list, so an empty later page does not show it.
        emptyView.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        loadMoreButton.visibility = if (hasMore) View.VISIBLE else View.GONE
    }

    class WinningAdapter(val items: List<WinningItem>) : RecyclerView.Adapter<WinningAdapter.RowHolder>() {

        class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
            val game: TextView = view.findViewById(R.id.tvWinGame)
            val detail: TextView = view.findViewById(R.id.tvWinDetail)
            val date: TextView = view.findViewById(R.id.tvWinDate)
            val amount: TextView = view.findViewById(R.id.tvWinAmount)
            val status: TextView = view.findViewById(R.id.tvWinStatus)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_winning, parent, false))

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val item = items[position]
            // Null parts are dropped, so a row with only a game name shows just that name without
            // a dash.
            holder.game.text = listOfNotNull(item.gameName, item.gameType).joinToString(" - ")
            // Points are rounded to whole numbers, e.g. 10.0 becomes "10 pts"; session and digit
            // are left out when null.
            holder.detail.text = listOfNotNull(item.session, item.digit, "%.0f pts".format(item.points)).joinToString(" • ")
            // trim removes the spare space when date or time is missing, and both missing gives an
            // empty text.
            holder.date.text = "${item.date ?: ""} ${item.time ?: ""}".trim()
            // Matching ignores case; a null or any other status falls to the Bid Placed branch.
            when (item.status?.lowercase()) {
                "won" -> {
                    holder.amount.text = "+₹%.0f".format(item.winAmount)
                    holder.amount.setTextColor(Color.parseColor("#10B981"))
                    holder.status.text = "Won"
                    holder.status.setBackgroundResource(R.drawable.status_badge_success)
                }
                "lost" -> {
                    // A lost bid shows its staked points as a negative amount.
                    holder.amount.text = "-₹%.0f".format(item.points)
                    holder.amount.setTextColor(Color.parseColor("#EF4444"))
                    holder.status.text = "Lost"
                    holder.status.setBackgroundResource(R.drawable.status_badge_failed)
                }
                else -> {
                    holder.amount.text = "₹%.0f".format(item.points)
                    holder.amount.setTextColor(Color.parseColor("#6B7280"))
                    holder.status.text = "Bid Placed"
                    holder.status.setBackgroundResource(R.drawable.status_badge_pending)
                }
            }
        }

        override fun getItemCount(): Int = items.size
    }
}
