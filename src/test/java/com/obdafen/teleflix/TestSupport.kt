package com.obdafen.teleflix

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obdafen.standin.BackendServer
import com.obdafen.teleflix.utils.SessionManager
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

/**
 * The backend stand-in, started once for the test run on the README's data file plus a paid
 * account (paid accounts exist only here, among the tests), and what the tests share.
 */
object TestSupport {
    const val PAID = "8801900000001"
    /** A second paid account, for the test that unsubscribes. */
    const val PAID_TO_LEAVE = "8801900000002"
    const val PAID_PASSWORD = "123456"

    val server: BackendServer by lazy {
        val data = JsonParser().parse(Files.readString(Paths.get("stubs/backend/data.json"))).asJsonObject
        val accounts = com.google.gson.JsonArray()
        for ((msisdn, pack) in listOf(PAID to "flixw", PAID_TO_LEAVE to "flixd")) {
            val paid = JsonObject()
            paid.addProperty("msisdn", msisdn)
            paid.addProperty("password", PAID_PASSWORD)
            paid.addProperty("pack", pack)
            accounts.add(paid)
        }
        data.add("accounts", accounts)
        val file = File.createTempFile("backend", ".json")
        file.deleteOnExit()
        file.writeText(data.toString())
        BackendServer(0, file.toPath(), "").also {
            it.start()
            System.setProperty("app.server", it.baseUrl())
        }
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Registers a number at the stand-in and returns the password it "sent by SMS". */
    fun register(msisdn: String): String {
        server.accounts.remove(msisdn)
        java.net.URL(server.baseUrl() + "flix_signup.php?msisdn=$msisdn").readText()
        return server.outbox.last { it[0] == msisdn }[1].substringAfterLast(' ')
    }

    /** A newly registered number, signed in. */
    fun newUser(msisdn: String): String {
        signIn(msisdn, register(msisdn))
        return msisdn
    }

    /** Stores a session as LoginFragment does after a successful log-in. */
    fun signIn(msisdn: String, password: String) {
        val login = java.net.URL(server.baseUrl() + "flix_makemylogingettoken.php?msisdn=$msisdn&password=$password").readText()
        val res = JsonParser().parse(login).asJsonArray[0].asJsonObject
        val session = SessionManager(context)
        session.setPhone(msisdn)
        session.setPassword(password)
        session.setLoginToken(res["token"].asString)
        session.setPlayStatus(res["play"].asInt)
        session.setPackCode(res["packcode"].asString)
        session.setPackText(res["packtext"].asString)
        session.setConcurrentValue(res["concurrent"].asInt)
        session.setLoggedIn()
    }
}

/** The text of the last toast shown. */
fun lastToast(): String? = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()

/** Taps the view with this id in the activity's window. */
fun android.app.Activity.tap(id: Int) {
    findViewById<android.view.View>(id)!!.performClick()
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
}

/** The activity the app asked Android to start last, consumed. */
fun android.app.Activity.started(): android.content.Intent? =
    org.robolectric.Shadows.shadowOf(this).nextStartedActivity
