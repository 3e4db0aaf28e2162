/*
 * Shows one day of wallet activity as a statement: calendar holds the chosen day and dateText
 * displays it. onCreate swaps the passbook layout into the base page's container and calls
 * updateDateLabel, which formats the day and calls loadPassbook; refreshPage also calls
 * loadPassbook. loadPassbook reads the stored mobile number and fetches the current balance and
 * the full history on an IO coroutine. It subtracts the signed total of successful entries dated
 * after the chosen day and hands that closing balance to fetchFundHistory. PassbookAdapter renders
 * PassbookRow values, and extractGameName trims a remark down to a game name.
 */
package com.dorrerio.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ActionClickListener
import app.listeners.BasePageActivity
import app.listeners.ClickDispatcher
import app.listeners.fetchFundHistory
import app.listeners.isCreditEntry
import com.dorrerio.R
import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.absoluteValue

/**
 * Day statement: the template's list shows one day's ledger, worked backwards by fetchFundHistory
 * from the balance at the end of that day.
 */
class PassbookActivity : BasePageActivity() {

    /**
     * The selected day; both the visible label and the query date are formatted from it, so after
     * changing it call updateDateLabel to keep the two in step.
     */
    @JvmField val calendar: Calendar = Calendar.getInstance()
    /**
     * Assigned only inside the contentContainer block in onCreate, so updateDateLabel can run only
     * once that container exists.
     */
    lateinit var dateText: TextView

    override fun getPageTitle(): String = "Passbook"
    override fun getSubtitle(): String = "Your daily statement"
    override fun getNavItemId(): Int = R.id.bottom_passbook
    override fun getCheckedNavItemId(): Int = R.id.nav_passbook

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears whatever the base page put in the container before adding the passbook layout, so
        // only this content is shown.
        contentContainer?.let { container ->
            container.removeAllViews()
            val content = LayoutInflater.from(this).inflate(R.layout.activity_passbook, container, false)
            container.addView(content)
            dateText = content.findViewById(R.id.tvPassbookDate)
            content.findViewById<View>(R.id.btnPrevDay).setOnClickListener(ClickDispatcher(4, this))
            dateText.setOnClickListener(ActionClickListener(this, 8))
        }
        // Sets the first label and starts the first load for the current day.
        updateDateLabel()
    }

    override fun refreshPage() {
        super.refreshPage()
        loadPassbook()
    }

    /** Shows the chosen day and reloads its statement. */
    fun updateDateLabel() {
        // The label follows the device locale, while the query date below always uses Locale.US so
        // its digits and format stay fixed for the string comparison with entry dates.
        dateText.text = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(calendar.time)
        loadPassbook()
    }

    fun loadPassbook() {
        // With no saved mobile number nothing is fetched and the list keeps whatever it showed.
        val mobile = getSharedPreferences("dream_matka_prefs", MODE_PRIVATE).getString("user_mobile", null) ?: return
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)
        // Runs on lifecycleScope, so the network work is cancelled with the activity.
        lifecycleScope.launch(Dispatchers.IO) {
            // Rows are computed backwards from the balance, so it is read first.
            val balance = try {
                // Commas are stripped before parsing, so "1,250.50" becomes 1250.5; a missing,
                // unparsable or failed response counts as 0.0.
                RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
                    .body()?.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            } catch (_: Exception) { 0.0 }
            // The chosen day ends at that balance less every entry after it, counted as fetchFundHistory counts a row.
            val later = try {
                // Keeps successful entries whose date string sorts above the chosen day's string;
                // a null date becomes empty and never passes.
                RetrofitClient.apiService.getWalletHistory(mapOf("mobile" to mobile)).body()?.data?.items.orEmpty()
                    .filter { (it.date ?: "") > date && it.status.equals("success", ignoreCase = true) }
                    .sumOf { t ->
                        val amt = (t.amount?.replace(",", "")?.toDoubleOrNull() ?: 0.0).absoluteValue
                        // Example: later entries of a 500 credit and a 200 debit give later = 300,
                        // so a current balance of 1000 makes the chosen day close at 700.
                        if (isCreditEntry((t.type ?: "").lowercase(), (t.mode ?: "").lowercase())) amt else -amt
                    }
            } catch (_: Exception) { 0.0 }
            // The passed value is the balance at the end of the chosen day, the starting point for
            // working that day's rows backwards.
            fetchFundHistory(mobile, date, this@PassbookActivity, balance - later)
        }
    }

    data class PassbookRow(
        val title: String,
        val amount: Double,
        val isCredit: Boolean,
        val desc: String,
        val date: String,
        val time: String,
        val closeBal: Double,
        val running: Double,
        val status: String
    )

    class PassbookAdapter(val rows: List<PassbookRow>) : RecyclerView.Adapter<PassbookAdapter.RowHolder>() {

        class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.tvPbTitle)
            val desc: TextView = view.findViewById(R.id.tvPbDesc)
            val date: TextView = view.findViewById(R.id.tvPbDate)
            val amount: TextView = view.findViewById(R.id.tvPbAmount)
            val balance: TextView = view.findViewById(R.id.tvPbBalance)
            val status: TextView = view.findViewById(R.id.tvPbStatus)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_passbook, parent, false))

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val row = rows[position]
            holder.title.text = row.title
            holder.desc.text = row.desc
            // Trimmed so an empty time leaves no trailing space.
            holder.date.text = "${row.date} ${row.time}".trim()
            // The sign comes only from isCredit, and %.0f rounds to whole rupees, so 99.5 shows as
            // 100.
            holder.amount.text = (if (row.isCredit) "+₹" else "-₹") + "%.0f".format(row.amount)
            holder.amount.setTextColor(Color.parseColor(if (row.isCredit) "#10B981" else "#EF4444"))
            // closeBal is the balance before this entry and running the balance after it.
            holder.balance.text = "Open ₹%.0f → Close ₹%.0f".format(row.closeBal, row.running)
            // The label is capitalised for display, but the badge below matches the raw value
            // case-sensitively, so any other spelling, such as "Success", gets the failed badge.
            holder.status.text = row.status.replaceFirstChar { it.uppercase() }
            holder.status.setBackgroundResource(
                when (row.status) {
                    "success" -> R.drawable.status_badge_success
                    "pending" -> R.drawable.status_badge_pending
                    else -> R.drawable.status_badge_failed
                }
            )
        }

        override fun getItemCount(): Int = rows.size
    }

    companion object {
        /** "Bid Placed - KALYAN - Jodi" or "Game KALYAN (Open)" give "KALYAN"; null when nothing is left. */
        fun extractGameName(remark: String): String? =
            remark.replace(Regex("(?i)^\\s*(bid placed|won|winning|game)\\s*[-:]?\\s*"), "")
                .substringBefore(" - ").substringBefore("(").trim().ifBlank { null }
    }
}
