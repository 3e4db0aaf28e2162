package com.dorrerio

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.utils.PrefManager
import com.dorrerio.network.RetrofitClient
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import stub.BackendStub
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Starts the backend stand-in in-process on a free port and points the app at it. */
object Backend {
    private var server: HttpServer? = null
    var port = 0

    /** A fresh stand-in (state reloaded from its seed) for each test. */
    fun start() {
        pauseFrames()
        server?.stop(0)
        val s = BackendStub.start(0)
        server = s
        port = BackendStub.port(s)
        RetrofitClient.baseUrl = "http://127.0.0.1:$port/"
    }

    /** Calls the stand-in directly, as a second client would. */
    fun call(method: String, body: String): JsonObject {
        val c = URL("http://127.0.0.1:$port/api/$method").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
        val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
        return JsonParser.parseString(stream.bufferedReader().readText()).asJsonObject
    }

    /** The stand-in's live seed data (markets, contact, rates, notices): a test may change it for itself. */
    fun seed(): JsonObject = BackendStub::class.java.getDeclaredField("seed").apply { isAccessible = true }.get(null) as JsonObject

    fun balance(mobile: String): Double =
        call("getWalletBalance", """{"mobile":"$mobile"}""").getAsJsonObject("data").get("balance").asString.replace(",", "").toDouble()

    /** Registers a user on the stand-in, deposits [funds] and stores the app's session for it. */
    fun signedIn(mobile: String = "9000000001", funds: Int = 1000): String {
        val reg = call("register", """{"name":"Test User","mobile":"$mobile","password":"1234","firebase_token":"t"}""")
        if (funds > 0) call("createDeposit", """{"mobile":"$mobile","amount":"$funds","utr":"U1","status":"success"}""")
        val id = reg.getAsJsonObject("data").get("user_id").asInt
        PrefManager(RuntimeEnvironment.getApplication()).saveUserSession(id, "Test User", mobile, "$funds")
        return mobile
    }
}

/**
 * Today's clock [minutes] from now as "hh:mm a", the form market times take. Past 23:56 it first waits for
 * the new day, so that the time is still today's and the seed's "11:59 PM" closes have not passed.
 */
fun clockIn(minutes: Long = 2): String {
    if (LocalTime.now() > LocalTime.of(23, 56)) Thread.sleep(Duration.between(LocalTime.now(), LocalTime.MAX).toMillis() + 1000)
    return LocalTime.now().plusMinutes(minutes).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US))
}

/** Frames run only as the test advances the clock, so endless animations can't keep the looper busy. */
fun pauseFrames() = ShadowChoreographer.setPaused(true)

/** Runs the main looper until [done] holds (network calls run on real IO threads), at most ~10 s. */
fun waitUntil(done: () -> Boolean): Boolean {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}

fun Activity.text(id: String): String =
    findViewById<TextView>(resources.getIdentifier(id, "id", packageName)).text.toString()

fun Activity.view(id: String): View = findViewById(resources.getIdentifier(id, "id", packageName))

fun Activity.type(id: String, s: String) = (view(id) as EditText).setText(s)

fun Activity.click(id: String) = view(id).performClick()

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/** Every visible text on the screen, in layout order. */
fun screenTexts(v: View): List<String> = when {
    v.visibility != View.VISIBLE -> emptyList()
    v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() } ?: v.hint?.toString()?.takeIf { it.isNotBlank() }?.let { "[$it]" })
    v is ViewGroup -> (0 until v.childCount).flatMap { screenTexts(v.getChildAt(it)) }
    else -> emptyList()
}
