/*
 * Fills the base page's content area with a wallet balance label and five cards that lead to
 * funds, history and bank-detail screens. onCreate inflates the layout, binds the views, plays a
 * staggered entry animation and wires each card to its screen. fetchBalance loads the balance on
 * the IO dispatcher and writes the result or an error toast on the main thread. It runs from
 * onCreate and again from onResume, so the balance is requested twice when the screen first opens.
 * Most cards play the animatePress tap effect before a short delay and then navigate.
 */
package com.dorrerio.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import com.dorrerio.R
import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listeners.BasePageActivity
import app.utils.PrefManager

class WalletActivity : BasePageActivity() {

    /**
     * Set up in onCreate before fetchBalance runs, because fetchBalance reads the stored mobile
     * number from it.
     */
    lateinit var prefManager: PrefManager
    lateinit var tvFundsBalance: TextView

    lateinit var cardAddFunds: CardView
    lateinit var cardWithdrawFunds: CardView
    lateinit var cardAddHistory: CardView
    lateinit var cardWithdrawHistory: CardView
    lateinit var cardBankDetails: CardView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefManager = PrefManager(this)

        // All view fields are assigned inside this block, so they are bound only when the base
        // page provides a content container. Any views already in the container are removed first.
        contentContainer?.let { container ->
            container.removeAllViews()
            // The layout is inflated with attachToRoot false and then added explicitly on the next
            // step.
            val view = LayoutInflater.from(this)
                .inflate(R.layout.view_wallet_actions, container, false)
            container.addView(view)

            tvFundsBalance = view.findViewById(R.id.tvWalletBalance)

            cardAddFunds = view.findViewById(R.id.cardAddFunds)
            cardWithdrawFunds = view.findViewById(R.id.cardWithdrawFunds)
            cardAddHistory = view.findViewById(R.id.cardAddHistory)
            cardWithdrawHistory = view.findViewById(R.id.cardWithdrawHistory)
            cardBankDetails = view.findViewById(R.id.cardBankDetails)

            // The order of this list sets the entry order, because each card's start delay is its
            // index times 80 ms.
            val cards = listOf(
                cardAddFunds,
                cardWithdrawFunds,
                cardAddHistory,
                cardWithdrawHistory,
                cardBankDetails
            )

            // Cards start hidden and shrunk so they can animate in
            cards.forEach { card ->
                card.alpha = 0f
                card.scaleX = 0.8f
                card.scaleY = 0.8f
                card.translationY = 40f
            }

            // For example, the fifth card, index 4, starts at 150 + 320 = 470 ms and settles near
            // 920 ms. The overshoot of 1.5 briefly scales cards past full size.
            Handler(Looper.getMainLooper()).postDelayed({
                cards.forEachIndexed { index, card ->
                    card.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .translationY(0f)
                        .setStartDelay((index * 80).toLong())
                        .setDuration(450)
                        .setInterpolator(
                            OvershootInterpolator(1.5f)
                        )
                        .start()
                }
            }, 150)

            // The press effect lasts 200 ms in total, and the activity starts at 120 ms, while the
            // scale-up is still playing.
            cardAddFunds.setOnClickListener {

                it.animatePress()

                it.postDelayed({

                    startActivity(
                        Intent(
                            this,
                            AddFundsActivity::class.java
                        )
                    )

                }, 120)
            }
            cardAddHistory.setOnClickListener {

                it.animatePress()

                it.postDelayed({

                    startActivity(
                        Intent(
                            this,
                            AddFundsHistoryActivity::class.java
                        )
                    )

                }, 120)
            }
            // Unlike the other cards, this one opens its screen at once, with no press effect or
            // delay.
            cardWithdrawFunds.setOnClickListener {
                startActivity(Intent(this, WithdrawFundsActivity::class.java))
            }
            cardWithdrawHistory.setOnClickListener {

                it.animatePress()

                it.postDelayed({

                    startActivity(Intent(this, WithdrawHistoryActivity::class.java))

                }, 120)
            }
            cardBankDetails.setOnClickListener {

                it.animatePress()

                it.postDelayed({

                    startActivity(Intent(this, BankDetailsActivity::class.java))

                }, 120)
            }
        }

        fetchBalance()
        // The transaction list and empty view come from the base page, and this screen keeps both
        // hidden.
        emptyTransactionsView.visibility = View.GONE
        transactionList.visibility = View.GONE
    }

    /**
     * These hooks tell the base page which title, subtitle and navigation items to show for this
     * screen.
     */
    override fun getPageTitle(): String = "My Funds"
    override fun getSubtitle(): String = "Add, withdraw and view histories."
    override fun getNavItemId(): Int = R.id.bottom_wallet
    override fun getCheckedNavItemId(): Int = R.id.nav_wallet

    fun fetchBalance() {
        // With no stored mobile number, no request is made and the balance label keeps its layout
        // text.
        val mobile = prefManager.getMobile() ?: return
        // The request is tied to the activity's lifecycle, so it is dropped when the activity is
        // destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {

                val response = RetrofitClient.apiService.getWalletBalance(
                    mapOf("mobile" to mobile)
                )

                withContext(Dispatchers.Main) {

                    if (response.isSuccessful) {

                        val res = response.body()

                        // A null body or a false success flag shows the server message, or a
                        // fallback text when the message is null.
                        if (res?.success == true) {

                            // A null balance shows "₹0"; a balance of 1500 shows "₹1500".
                            tvFundsBalance.text =
                                "₹${res.data?.balance ?: "0"}"

                            // The raw value, which may be null, is passed on as it is.
                            showWalletBalance(
                                res.data?.balance
                            )

                        } else {

                            showToast(
                                res?.message ?: "Could not fetch wallet"
                            )
                        }

                    } else {

                        // A non-2xx reply shows its HTTP code, for example "Wallet fetch failed:
                        // 500".
                        showToast(
                            "Wallet fetch failed: ${response.raw().code}"
                        )
                    }
                }

            } catch (e: Exception) {

                // Any exception, from the network or from parsing, ends in this one generic toast
                // on the main thread.
                withContext(Dispatchers.Main) {

                    showToast(
                        "Network error while fetching wallet balance"
                    )
                }
            }
        }
    }
    /**
     * Builds new animators on every call, so fast repeated taps start overlapping press effects on
     * the same view.
     */
    fun View.animatePress() {

        val scaleDownX = ObjectAnimator.ofFloat(
            this,
            "scaleX",
            1f,
            0.95f
        )

        val scaleDownY = ObjectAnimator.ofFloat(
            this,
            "scaleY",
            1f,
            0.95f
        )

        val scaleUpX = ObjectAnimator.ofFloat(
            this,
            "scaleX",
            0.95f,
            1f
        )

        val scaleUpY = ObjectAnimator.ofFloat(
            this,
            "scaleY",
            0.95f,
            1f
        )

        scaleDownX.duration = 100
        scaleDownY.duration = 100
        scaleUpX.duration = 100
        scaleUpY.duration = 100

        // Only the scale-up overshoots, so the view springs past full size before it settles at 1.
        scaleUpX.interpolator = OvershootInterpolator(2f)
        scaleUpY.interpolator = OvershootInterpolator(2f)

        val down = AnimatorSet()
        down.playTogether(
            scaleDownX,
            scaleDownY
        )

        val up = AnimatorSet()
        up.playTogether(
            scaleUpX,
            scaleUpY
        )

        // Plays the shrink to 0.95 and then the spring back, each for 100 ms, 200 ms in all.
        AnimatorSet().apply {

            playSequentially(
                down,
                up
            )

            start()
        }
    }
    /**
     * Refreshing here makes the balance current again when the user returns from the add or
     * withdraw screens.
     */
    override fun onResume() {
        super.onResume()
        fetchBalance()
    }
}
