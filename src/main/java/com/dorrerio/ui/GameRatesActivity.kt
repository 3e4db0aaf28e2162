/*
 * Shows betting rates as a list of animated cards, each with an icon, a bet amount and a win
 * amount. onCreate inflates the page layout into the base page's contentContainer, binds the
 * views, hides the header and info cards and starts a fetch. fetchGameRates calls the API off the
 * main thread, then passes the result to showRates, or passes a hard-coded list from
 * loadDefaultRates on failure. showRates rebuilds every card on each call, so refreshPage can
 * simply fetch again. The lateinit views are bound only when contentContainer is non-null, and
 * fetchGameRates and showRates read them.
 */
package com.dorrerio.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import com.dorrerio.R
import com.dorrerio.network.GameRateItem
import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listeners.BasePageActivity

class GameRatesActivity : BasePageActivity() {
    private val title = "Game Rates"
    override fun getPageTitle() = title
    private val subtitle = "View winning multipliers"
    override fun getSubtitle() = subtitle
    private val navId = R.id.nav_game_rate
    override fun getCheckedNavItemId() = navId
    private val bottomNavId = R.id.bottom_game_rate
    override fun getNavItemId() = bottomNavId

    private lateinit var ratesContainer: LinearLayout
    private lateinit var progressBar:    ProgressBar
    private lateinit var cardHeader:     CardView
    private lateinit var cardInfo:       CardView
    private val rateViews = mutableListOf<View>()

        /**
         * Keys are lowercase because the lookup lowercases rate.name, and both the "panna" and
         * "pana" spellings map to the same drawable. A name with no key, such as "Red Bracket",
         * gets ic_singledigit.
         */
        private val iconByName = mapOf(
        "single digit"  to R.drawable.ic_singledigit,
        "jodi digit"    to R.drawable.ic_jodiplay,
        "jodi"          to R.drawable.ic_jodiplay,
        "single panna"  to R.drawable.ic_singlepana,
        "single pana"   to R.drawable.ic_singlepana,
        "double panna"  to R.drawable.ic_doublepana,
        "double pana"   to R.drawable.ic_doublepana,
        "triple panna"  to R.drawable.ic_triplepana,
        "triple pana"   to R.drawable.ic_triplepana,
        "half sangam"   to R.drawable.ic_fullhalfsangam,
        "full sangam"   to R.drawable.ic_fullhalfsangam,
        "sp dp tp"      to R.drawable.ic_spdptp,
        "sp motor"      to R.drawable.ic_spmotor
    )

    // ── Icon background tints per row position ────────────────
    private val iconBackgrounds = listOf(
        R.drawable.game_icon_bg_blue,
        R.drawable.game_icon_bg_green,
        R.drawable.game_icon_bg_orange,
        R.drawable.game_icon_bg_purple,
        R.drawable.game_icon_bg_teal,
        R.drawable.game_icon_bg_pink,
        R.drawable.game_icon_bg_indigo,
        R.drawable.game_icon_bg_red
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container is emptied first, and the layout is inflated with attachToRoot false and
        // then added, so it is the container's only child.
        contentContainer?.let { container ->
            container.removeAllViews()
            val content = LayoutInflater.from(this)
                .inflate(R.layout.activity_game_rates, container, false)
            container.addView(content)

            ratesContainer = content.findViewById(R.id.ratesContainer)
            progressBar    = content.findViewById(R.id.progressBar)
            cardHeader     = content.findViewById(R.id.cardHeader)
            cardInfo       = content.findViewById(R.id.cardInfo)

            // Set initial invisible state
            cardHeader.alpha = 0f
            // The header starts 30px above its resting spot and the info card 30px below, and both
            // animate back to 0. The info card stays invisible until showRates reveals it.
            cardHeader.translationY = -30f
            cardInfo.alpha = 0f
            cardInfo.translationY = 30f

            // Animate header card
            Handler(Looper.getMainLooper()).postDelayed({
                // Runs 100ms after onCreate on the main looper, which is safe because it touches
                // views.
                cardHeader.animate().alpha(1f).translationY(0f)
                    .setDuration(400).setInterpolator(OvershootInterpolator(0.8f)).start()
            }, 100)

            fetchGameRates()
        }
    }

    override fun refreshPage() {
        super.refreshPage()
        fetchGameRates()
    }

    private fun fetchGameRates() {
        progressBar.visibility = View.VISIBLE

        // lifecycleScope ties the job to the activity's lifecycle, and all view changes are made
        // inside withContext(Dispatchers.Main).
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getGameRates(emptyMap())
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    val body = response.body()
                    // A response counts as good only if it has HTTP success, a non-null body and
                    // success set to true. A good response with null data or null rates shows an
                    // empty list, not the defaults.
                    if (response.isSuccessful && body != null && body.success) {
                        showRates(body.data?.rates ?: emptyList())
                    } else {
                        showToast("Failed to load game rates")
                        loadDefaultRates()
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown by the call is handled the same way as a failed response:
                // the spinner is hidden and the defaults are shown.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    showToast("Network error")
                    loadDefaultRates()
                }
            }
        }
    }

    private fun showRates(rates: List<GameRateItem>) {
        // Both the views and rateViews are cleared, so repeated calls from refreshPage do not
        // duplicate cards or re-animate stale ones.
        ratesContainer.removeAllViews()
        rateViews.clear()

        rates.forEachIndexed { index, rate ->
            val itemView = LayoutInflater.from(this)
                .inflate(R.layout.item_game_rate_card, ratesContainer, false)

            val iconView      = itemView.findViewById<ImageView>(R.id.ivGameIcon)
            val iconContainer = itemView.findViewById<FrameLayout>(R.id.iconContainer)

            // Apply game icon by name
            val iconRes = iconByName[rate.name.lowercase()] ?: R.drawable.ic_singledigit
            iconView.setImageResource(iconRes)

            // Apply colored background circle per row
            val bgRes = iconBackgrounds[index % iconBackgrounds.size]
            iconContainer.setBackgroundResource(bgRes)

            itemView.findViewById<TextView>(R.id.tvGameName).text   = rate.name
            // bet and win are shown exactly as given, with only a rupee sign in front; for
            // example, "950" becomes ₹950.
            itemView.findViewById<TextView>(R.id.tvBetAmount).text  = "₹${rate.bet}"
            itemView.findViewById<TextView>(R.id.tvWinAmount).text  = "₹${rate.win}"

            // Set initial state for animation
            itemView.alpha = 0f
            itemView.scaleX = 0.8f
            itemView.scaleY = 0.8f
            itemView.translationY = 30f

            ratesContainer.addView(itemView)
            rateViews.add(itemView)
        }

        // Staggered entrance animation for rate cards
        rateViews.forEachIndexed { index, view ->
            Handler(Looper.getMainLooper()).postDelayed({
                // Each card starts 80ms after the previous one, so 7 cards start at 0, 80, 160 and
                // so on up to 480ms.
                view.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .translationY(0f)
                    .setDuration(350)
                    .setInterpolator(OvershootInterpolator(0.6f))
                    .start()
            }, (index * 80L))
        }

        // Reveal the info card once all rate cards have started animating
        Handler(Looper.getMainLooper()).postDelayed({
            // The delay is rates.size*80+200ms: for 7 cards that is 760ms, 280ms after the last
            // card starts. For an empty list it is 200ms, so the info card still appears.
            cardInfo.animate().alpha(1f).translationY(0f)
                .setDuration(400).setInterpolator(DecelerateInterpolator()).start()
        }, (rates.size * 80 + 200).toLong())
    }

    private fun loadDefaultRates() {
        // All seven names match iconByName keys once lowercased, so every default card gets its
        // own icon. The fourth argument is passed empty.
        showRates(
            listOf(
                GameRateItem("Single Digit",  "10", "95",     ""),
                GameRateItem("Jodi Digit",    "10", "950",    ""),
                GameRateItem("Single Panna",  "10", "1400",   ""),
                GameRateItem("Double Panna",  "10", "2800",   ""),
                GameRateItem("Triple Panna",  "10", "7000",   ""),
                GameRateItem("Half Sangam",   "10", "10000",  ""),
                GameRateItem("Full Sangam",   "10", "100000", "")
            )
        )
    }
}
