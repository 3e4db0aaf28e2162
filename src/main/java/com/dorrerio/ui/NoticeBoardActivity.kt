/*
 * Shows notice-board HTML inside the base page's content container. onCreate inflates the layout,
 * binds four views and then loads. refreshPage reloads through the same fetchNoticeBoard. Each
 * load first shows the progress bar and hides the card and empty view. It then calls the contact
 * endpoint on the IO dispatcher and switches to Main to show either the rendered notice or the
 * empty view. A failure also shows a toast. refreshPage needs the views bound in onCreate.
 */
package com.dorrerio.ui

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.text.HtmlCompat
import app.listeners.BasePageActivity
import com.dorrerio.R
import com.dorrerio.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.lifecycleScope

class NoticeBoardActivity : BasePageActivity() {

    lateinit var noticeText: TextView
    lateinit var progressBar: ProgressBar
    lateinit var emptyView: LinearLayout
    lateinit var noticeCard: View

    override fun getPageTitle(): String = "Notice Board"
    override fun getCheckedNavItemId(): Int = R.id.nav_notice
    override fun getNavItemId(): Int = R.id.bottom_home
    override fun getSubtitle(): String = "Important announcements"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = contentContainer
        // Views are bound only when contentContainer exists. fetchNoticeBoard reads them as
        // lateinit, so it runs only inside this branch.
        if (container != null) {
            // The container is cleared before adding this page, so only the notice layout appears.
            container.removeAllViews()
            val pageView = LayoutInflater.from(this)
                .inflate(R.layout.activity_notice_board, container, false)
            container.addView(pageView)

            noticeText = pageView.findViewById(R.id.tvNoticeContent)
            progressBar = pageView.findViewById(R.id.progressBar)
            emptyView = pageView.findViewById(R.id.emptyView)
            noticeCard = pageView.findViewById(R.id.noticeCard)

            fetchNoticeBoard()
        }
    }

    override fun refreshPage() {
        super.refreshPage()
        fetchNoticeBoard()
    }

    /**
     * Resetting visibility first means a refresh never leaves an earlier notice or empty state
     * showing while the request runs.
     */
    fun fetchNoticeBoard() {
        progressBar.visibility = View.VISIBLE
        noticeCard.visibility = View.GONE
        emptyView.visibility = View.GONE

        // lifecycleScope ties the request to the activity's lifecycle. Views are touched only
        // inside the Main blocks.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getContact(emptyMap())

                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE

                    // The response needs both HTTP success and a true success flag. A null body
                    // fails the check.
                    if (response.isSuccessful && response.body()?.success == true) {
                        // orEmpty turns a missing data object or notice into an empty string.
                        // isBlank then sends that, or whitespace such as "  ", to the empty view.
                        val noticeHtml = response.body()?.data?.noticeBoard.orEmpty()
                        if (!noticeHtml.isBlank()) {
                            // On API 24 and above the HTML goes through HtmlCompat in legacy mode.
                            // Older versions use the one-argument Html.fromHtml.
                            noticeText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                HtmlCompat.fromHtml(noticeHtml, HtmlCompat.FROM_HTML_MODE_LEGACY)
                            } else {
                                @Suppress("DEPRECATION")
                                Html.fromHtml(noticeHtml)
                            }
                            noticeText.visibility = View.VISIBLE
                            noticeCard.visibility = View.VISIBLE
                            emptyView.visibility = View.GONE
                        } else {
                            noticeCard.visibility = View.GONE
                            emptyView.visibility = View.VISIBLE
                        }
                    } else {
                        // The card stays hidden from the reset at the start. No toast is shown for
                        // a failed response.
                        emptyView.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                // Only a thrown exception adds a toast on top of the empty view.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                    showToast("Failed to load notice board")
                }
            }
        }
    }
}
