/*
 * Robolectric tests for the sign-in path: the splash routing by stored session and by app version,
 * LoginActivity's three steps (mobile, password, sign-up), SignupActivity, forgot password, Back,
 * and logout. Each test starts the backend, drives a screen through its views and waits for
 * requests to end. It then checks toasts, started Intents, the stored session read through
 * PrefManager, and user records read from BackendStub by reflection. assertStep ties each step
 * number to its button label and to which section is visible.
 */
package com.dorrerio

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import app.utils.PrefManager
import com.dorrerio.ui.HomeActivity
import com.dorrerio.ui.LoginActivity
import com.dorrerio.ui.SignupActivity
import com.dorrerio.ui.SplashActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stub.BackendStub
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

/** Splash routing, the update check, and Login's steps (mobile check, log in, sign up, forgot password, Back), sign-up screen, logout. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    /**
     * A registered number, which takes Login to the password step.
     */
    private val demo = "9876543210"
    /**
     * A number that is not registered, which takes Login to the sign-up step.
     */
    private val fresh = "9000000077"
    /**
     * A getter, so each use reads the current application and builds a new PrefManager over it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PrefManager(app).prefs

    @Before
    fun setUp() = Backend.start()

    /** The stand-in's live state (package-private in BackendStub). */
    private fun stub(field: String): Any = BackendStub::class.java.getDeclaredField(field).apply { isAccessible = true }.get(null)

    @Suppress("UNCHECKED_CAST")
    private fun stubUser(mobile: String) = (stub("users") as List<JsonObject>).first { it.get("mobile").asString == mobile }

    /** Advances the clock (the splash waits on delayed posts) until [a] starts another screen. */
    private fun nextStarted(a: Activity): Intent? {
        var next: Intent? = null
        waitUntil {
            // Each poll moves the main looper's clock on 200 ms, so delayed posts from the splash
            // get their chance to run.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            next = shadowOf(a).nextStartedActivity
            next != null
        }
        return next
    }

    /** Screens [a] started, less the notification-permission request. */
    private fun started(a: Activity) =
        generateSequence { shadowOf(a).nextStartedActivity }.filter { it.`package` != "org.robolectric.permissioncontroller" }.toList()

    private fun openLogin(): LoginActivity {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(waitUntil { a.pendingValue.isNotBlank() }) // support number from getContact
        return a
    }

    /** Types [mobile] (if given), taps the step button and waits for the request to end. */
    private fun LoginActivity.tap(mobile: String? = null) {
        // The button is disabled while a request runs, so waiting for it to be enabled again marks
        // the end of the request.
        mobile?.let { etMobile.setText(it) }
        btnAction.performClick()
        assertTrue(waitUntil { btnAction.isEnabled })
    }

    private fun assertStep(a: LoginActivity, step: Int, button: String) {
        assertEquals(step, a.step)
        assertEquals(button, a.btnAction.text.toString())
        // The password section shows only at step 2 and the sign-up section only at step 3.
        assertEquals(if (step == 2) View.VISIBLE else View.GONE, a.passwordSection.visibility)
        assertEquals(if (step == 3) View.VISIBLE else View.GONE, a.signupSection.visibility)
    }

    @Test
    fun launchWithStoredSessionOpensHome() {
        // A stored session makes the splash skip Login.
        PrefManager(app).saveUserSession(1, "Demo User", demo, "1000")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(HomeActivity::class.java.name, nextStarted(splash)!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun newerVersionShowsUpdateDialogThenDownloadsAndMovesOn() {
        // Raises the served version code so the splash finds an update.
        Backend.seed().getAsJsonObject("app_version").addProperty("version_code", 2)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Update Available", shadowOf(dialog).title.toString())
        // 25 × 200 ms gives 5 s of clock time, during which no screen may start while the dialog
        // is up.
        repeat(25) { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS) }
        assertNull(shadowOf(splash).nextStartedActivity) // the update holds the splash

        // Accepting starts the download, whose id and in-progress flag are kept in the update
        // manager's prefs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val ctl = splash.updateManager
        assertTrue(ctl.prefs.getBoolean("download_in_progress", false))
        val id = ctl.prefs.getLong("download_id", -1L)
        assertTrue(id != -1L && ctl.progressDialog!!.isShowing)

        // The completion broadcast carries the stored id; after it the splash moves on to Login.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        assertEquals(LoginActivity::class.java.name, nextStarted(splash)!!.component!!.className)
        // Completion clears both stored download values and closes the progress dialog.
        assertFalse(ctl.prefs.getBoolean("download_in_progress", true))
        assertFalse(ctl.prefs.contains("download_id"))
        assertFalse(ctl.progressDialog!!.isShowing)
    }

    @Test
    fun loginAsksNotificationPermissionAndStoresPushToken() {
        val login = openLogin()
        // Opening Login asks for exactly the notification permission.
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(login).lastRequestedPermission.requestedPermissions)
        assertTrue(waitUntil { prefs.getString("firebase_token", null) != null })
        // The stored token must equal the one Firebase gives.
        assertEquals(FirebaseMessaging.getInstance().token.result, prefs.getString("firebase_token", null))
    }

    @Test
    fun mobileCheckOpensPasswordOrSignUpStep() {
        val login = openLogin()
        // Nine digits are rejected before any request, and Login stays at step 1.
        login.tap("987654321")
        assertEquals("Mobile number must be 10 digits", lastToast())
        assertStep(login, 1, "CONTINUE")
        login.tap(demo)
        assertStep(login, 2, "LOGIN")

        val newUser = openLogin()
        newUser.tap(fresh)
        assertStep(newUser, 3, "SIGN UP")

        // The backend user is changed in place, so only Login screens opened after this see the
        // account as inactive.
        stubUser(demo).addProperty("status", "Inactive")
        val inactive = openLogin()
        inactive.tap(demo)
        assertEquals("Account inactive. Contact support.", lastToast())
        assertStep(inactive, 1, "CONTINUE")
    }

    @Test
    fun passwordLoginSavesSessionAndOpensHome() {
        val login = openLogin()
        login.tap(demo)
        // Three characters fail the local length check before any request.
        login.etPassword.setText("123")
        login.tap()
        assertEquals("Password must be at least 4 characters", lastToast())
        login.etPassword.setText("9999")
        login.tap()
        // The expected text is taken from the backend's own reply to the same wrong password, not
        // written here.
        val serverMessage = Backend.call("login", """{"mobile":"$demo","password":"9999"}""").get("message").asString
        assertEquals(serverMessage, lastToast())
        assertFalse(prefs.getBoolean("is_logged_in", false))
        // A failed login starts no screen, not even the permission request.
        assertTrue(started(login).isEmpty())

        login.etPassword.setText("1234")
        login.tap()
        assertEquals("Login successful", lastToast())
        // single() fails if Home was not the only screen started.
        assertEquals(HomeActivity::class.java.name, started(login).single().component!!.className)
        assertTrue(login.isFinishing)
        assertTrue(prefs.getBoolean("is_logged_in", false))
        assertEquals(demo, PrefManager(app).mobile)
        // The user id is stored as the string "1".
        assertEquals("1", PrefManager(app).userId)
        // the push token went to the server with the login
        assertEquals(prefs.getString("firebase_token", null), stubUser(demo).get("firebase_token").asString)
    }

    @Test
    fun inlineSignUpRegistersAndOpensHome() {
        val login = openLogin()
        login.tap(fresh)
        // A one-letter name is rejected even with a valid PIN; the next try keeps the name and
        // gives a three-digit PIN.
        login.etName.setText("A")
        login.etPin.setText("4321")
        login.tap()
        assertEquals("Enter valid name", lastToast())
        login.etName.setText("New Player")
        login.etPin.setText("432")
        login.tap()
        assertEquals("PIN must be at least 4 digits", lastToast())

        login.etPin.setText("4321")
        login.tap()
        assertEquals("Signup successful", lastToast())
        assertEquals(HomeActivity::class.java.name, started(login).single().component!!.className)
        assertTrue(prefs.getBoolean("is_logged_in", false))
        assertEquals(fresh, PrefManager(app).mobile)
        // The new PIN works as the password for a later login.
        assertTrue(Backend.call("login", """{"mobile":"$fresh","password":"4321"}""").get("success").asBoolean)
        assertEquals(prefs.getString("firebase_token", null), stubUser(fresh).get("firebase_token").asString)
    }

    @Test
    fun signupScreenRegistersAndSendsKnownNumbersToLogin() {
        // Fills every field, submits, and waits for the request to end.
        fun signup(mobile: String): SignupActivity {
            val s = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
            s.etName.setText("New Player")
            s.etMobile.setText(mobile)
            s.etPin.setText("4321")
            s.btnSignup.performClick()
            assertTrue(waitUntil { s.btnSignup.isEnabled })
            return s
        }
        // Five digits fail the mobile check.
        signup("90000")
        assertEquals("Mobile must be 10 digits", lastToast())

        val ok = signup(fresh)
        assertEquals("Signup successful", lastToast())
        assertEquals(HomeActivity::class.java.name, shadowOf(ok).nextStartedActivity.component!!.className)
        assertEquals(fresh, PrefManager(app).mobile)
        // The backend now knows the new number.
        assertTrue(Backend.call("checkMobile", """{"mobile":"$fresh"}""").getAsJsonObject("data").get("exists").asBoolean)

        val known = signup(demo)
        assertEquals("Mobile number already registered. Please login.", lastToast())
        // A known number is sent to Login, and the sign-up screen finishes.
        assertEquals(LoginActivity::class.java.name, shadowOf(known).nextStartedActivity.component!!.className)
        assertTrue(known.isFinishing)
    }

    @Test
    fun forgotPasswordOpensWhatsAppOrSignUp() {
        val login = openLogin()
        val forgot = login.forgotPasswordButton
        // The button is on screen at step 1, so the number checks below run there.
        assertTrue(forgot.isShown) // reachable at step 1, where its empty/short-number checks apply
        forgot.performClick()
        assertEquals("Please enter your mobile number first", lastToast())
        login.etMobile.setText("98765")
        forgot.performClick()
        assertEquals("Please enter a valid 10-digit mobile number", lastToast())

        login.etMobile.setText(demo)
        forgot.performClick()
        assertTrue(waitUntil { login.btnAction.isEnabled })
        val wa = started(login).single()
        assertEquals(Intent.ACTION_VIEW, wa.action)
        assertEquals("wa.me", wa.data!!.host)
        assertEquals("/919000000002", wa.data!!.path) // the support WhatsApp number from getContact
        // The query is URL-decoded, then the text must hold the number, the user's name and the
        // request.
        assertEquals("Number: $demo\nName: Demo User\nI forgot my password",
            URLDecoder.decode(wa.data!!.encodedQuery!!.removePrefix("text="), "UTF-8"))

        login.etMobile.setText(fresh)
        forgot.performClick()
        assertTrue(waitUntil { login.btnAction.isEnabled })
        assertEquals("Number not registered. Please sign up.", lastToast())
        // An unknown number moves Login to the sign-up step instead of opening WhatsApp.
        assertStep(login, 3, "SIGN UP")
    }

    @Test
    fun backReturnsToMobileStepThenAsksToExit() {
        val login = openLogin()
        login.tap(demo)
        login.etPassword.setText("12")
        // Back from step 2 returns to step 1, clears the password and keeps the number.
        login.onBackPressed()
        assertStep(login, 1, "CONTINUE")
        assertEquals("", login.etPassword.text.toString())
        assertEquals(demo, login.etMobile.text.toString())

        login.onBackPressed()
        // A second Back at step 1 asks before exiting.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(screenTexts(dialog.window!!.decorView).containsAll(listOf("Exit App", "Are you sure you want to exit?")))
        assertFalse(login.isFinishing)
        // The platform AlertDialog constant has the same value as DialogInterface.BUTTON_POSITIVE.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(login.isFinishing)
    }

    @Test
    fun logoutFromHomeDrawerClearsSessionSoSplashOpensLogin() {
        PrefManager(app).saveUserSession(1, "Demo User", demo, "1000")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Runs the drawer's logout item as if it had been tapped.
        home.navigationView.menu.performIdentifierAction(R.id.nav_logout, 0)
        // Lets any work that logout posted run before the started screens are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val started = generateSequence { shadowOf(home).nextStartedActivity }.toList()
        // Only the last started screen is checked, and it must be Login.
        val login = started.last()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // CLEAR_TASK removes Home and every other screen from the back stack.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(prefs.getBoolean("is_logged_in", false))
        assertNull(PrefManager(app).mobile)

        // With the session cleared, a fresh splash goes to Login.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, nextStarted(splash)!!.component!!.className)
    }
}
