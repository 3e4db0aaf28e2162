/*
 * Runs the launch screen: it animates the logo in stages while, in parallel, checking whether an
 * app update download is still active or an update is available. Timed runnables posted to the
 * main looper drive the staged animation. Two public flags, delayFinished and timerFinished, gate
 * navigateToNextScreen; this class only reads them, so the helper callbacks must set them. When
 * both are true, the screen routes to HomeActivity or LoginActivity based on the is_logged_in
 * preference. onDestroy tears down the DownloadController's receiver and dialogs.
 */
package com.dorrerio.ui

import actions.TaglineRevealRunnable
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorrerio.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.listeners.SplashAnimationRunnable
import app.listeners.SplashDelayRunnable
import app.listeners.SplashStateAction
import app.listeners.SplashTimeoutAction
import app.utils.DownloadController
import app.utils.PrefManager
import utils.UpdateCheck

class SplashActivity : AppCompatActivity() {

    lateinit var logoContainer: FrameLayout
    lateinit var ivSplashLogo: ImageView
    lateinit var tvAppName: TextView
    lateinit var taglineView: TextView

    lateinit var prefManager: PrefManager
    lateinit var updateManager: DownloadController

    @JvmField var delayFinished = false
    @JvmField var timerFinished = false

    companion object {
        /**
         * This is the delay, in milliseconds, for the code-1 SplashDelayRunnable posted in
         * onCreate.
         */
        private const val SPLASH_DURATION = 3000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        prefManager = PrefManager(this)
        updateManager = DownloadController(this)

        // Initialize views
        logoContainer = findViewById(R.id.logoContainer)
        ivSplashLogo = findViewById(R.id.ivSplashLogo)
        tvAppName = findViewById(R.id.tvAppName)
        taglineView = findViewById(R.id.tvTagline)

        // Start animations
        startLogoAnimation()

        // The code-1 runnables fire at 1200 ms and 3000 ms. Their code-0 counterparts are posted
        // earlier, at 300 ms and 600 ms, by startLogoAnimation. All of them run on the UI thread.
        Handler(Looper.getMainLooper()).postDelayed(SplashAnimationRunnable(this, 1), 1200L)
        Handler(Looper.getMainLooper()).postDelayed(SplashDelayRunnable(this, 1), SPLASH_DURATION)

        // onUpdateResult receives two booleans and is shared between the early return below and
        // the UpdateCheck coroutine.
        val onUpdateResult = SplashStateAction(this)
        updateManager.downloadListener = SplashTimeoutAction(this)
        val prefs = updateManager.prefs
        // The download_in_progress flag and download_id come from the DownloadController's
        // preferences; -1 means no id was recorded.
        if (prefs.getBoolean("download_in_progress", false)) {
            val downloadId = prefs.getLong("download_id", -1L)
            if (downloadId != -1L) {
                // An update download that is still pending or running skips the update check
                val downloadManager = updateManager.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // The cursor is closed in each of the three branches before isDownloading is
                // tested.
                val cursor = downloadManager.query(DownloadManager.Query().setFilterById(downloadId))
                var isDownloading = false
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    if (columnIndex >= 0) {
                        val status = cursor.getInt(columnIndex)
                        cursor.close()
                        // Only running or pending counts as active. A paused, failed, or finished
                        // download, or a missing row, falls through to the reset and a fresh
                        // check.
                        if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING) {
                            isDownloading = true
                        }
                    } else {
                        cursor.close()
                    }
                } else {
                    cursor.close()
                }
                if (isDownloading) {
                    // Reporting (false, false) and returning skips the reset and the update check;
                    // the animations already posted still run.
                    onUpdateResult(false, false)
                    return
                }
            }
            // This clears the stale download state, reached also when the flag is set but no id
            // exists, before a new update check starts.
            updateManager.resetDownloadState()
        }
        // UpdateCheck runs on the IO dispatcher and reports through onUpdateResult.
        CoroutineScope(Dispatchers.IO).launch(block = UpdateCheck(updateManager, onUpdateResult))
    }

    /**
     * Unregisters the download receiver and dismisses any open update dialogs.
     */
    override fun onDestroy() {
        super.onDestroy()
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // any exception here is swallowed so destruction continues.
        try {
            updateManager.context.unregisterReceiver(updateManager.downloadReceiver)
        } catch (e: Exception) {
        }
        // Safe calls dismiss only the dialogs that exist.
        updateManager.updateDialog?.dismiss()
        updateManager.progressDialog?.dismiss()
    }

    private fun startLogoAnimation() {
        // Scale and alpha start at 0 so the logo is invisible before the set starts. Scaling to 1
        // takes 800 ms with an overshoot tension of 1.5, so the logo briefly exceeds full size,
        // while the fade ends after 400 ms.
        logoContainer.scaleX = 0f
        logoContainer.scaleY = 0f
        logoContainer.alpha = 0f

        val logoScaleX = ObjectAnimator.ofFloat(logoContainer, View.SCALE_X, 0f, 1f).apply {
            duration = 800
            interpolator = OvershootInterpolator(1.5f)
        }
        val logoScaleY = ObjectAnimator.ofFloat(logoContainer, View.SCALE_Y, 0f, 1f).apply {
            duration = 800
            interpolator = OvershootInterpolator(1.5f)
        }
        val logoFadeIn = ObjectAnimator.ofFloat(logoContainer, View.ALPHA, 0f, 1f).apply {
            duration = 400
        }

        AnimatorSet().apply {
            playTogether(logoScaleX, logoScaleY, logoFadeIn)
            start()
        }

        // The follow-up stages fire at 300, 600, and 800 ms after the logo animation starts; the
        // tagline runnable gets 6 and this activity.
        Handler(Looper.getMainLooper()).postDelayed(
            SplashAnimationRunnable(this, 0), 300)

        Handler(Looper.getMainLooper()).postDelayed(
            SplashDelayRunnable(this, 0), 600)

        Handler(Looper.getMainLooper()).postDelayed(TaglineRevealRunnable(6, this), 800)
    }

    fun navigateToNextScreen() {
        // Each caller returns early until both flags are true, so whichever callback sets the
        // second flag must call this again for navigation to happen.
        if (!delayFinished || !timerFinished) return

        // A missing is_logged_in key counts as logged out and leads to LoginActivity.
        val nextActivity = if (prefManager.prefs.getBoolean("is_logged_in", false)) {
            HomeActivity::class.java
        } else {
            LoginActivity::class.java
        }

        val intent = Intent(this, nextActivity)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // finish() removes the splash screen from the back stack, so pressing Back does not return
        // to it.
        finish()
    }
}
