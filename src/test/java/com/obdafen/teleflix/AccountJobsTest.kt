package com.obdafen.teleflix

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obdafen.teleflix.TestSupport.context
import com.obdafen.teleflix.TestSupport.server
import com.obdafen.teleflix.launch.networkUp
import com.obdafen.teleflix.launch.waitUntil
import com.obdafen.teleflix.ui.activity.AuthActivity
import com.obdafen.teleflix.ui.activity.MainActivity
import com.obdafen.teleflix.ui.activity.SplashActivity
import com.obdafen.teleflix.ui.fragment.ForgotPasswordFragment
import com.obdafen.teleflix.ui.fragment.LoginFragment
import com.obdafen.teleflix.ui.fragment.PopupBottomSheetFragment
import com.obdafen.teleflix.utils.CheckUserInfo
import com.obdafen.teleflix.utils.Common
import com.obdafen.teleflix.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @Before
    fun phone() {
        server
        networkUp()
    }

    private fun auth(type: String) = Robolectric.buildActivity(
        AuthActivity::class.java, Intent(context, AuthActivity::class.java).putExtra("type", type)
    ).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun AuthActivity.fragment() = supportFragmentManager.findFragmentById(R.id.loginFragmentContainer)

    private fun AuthActivity.logIn(msisdn: String, password: String) {
        findViewById<EditText>(R.id.loginPhoneET).setText(msisdn)
        findViewById<EditText>(R.id.loginPassET).setText(password)
        tap(R.id.loginBTN)
    }

    /** Taps the button and leaves the screen before the answer is in, then lets the answer come. */
    private fun AuthActivity.leaveWhileAsking(button: Int, leave: () -> Unit = { supportFragmentManager.beginTransaction().remove(fragment()!!).commitNow() }) {
        val asked = server.requests.size
        findViewById<View>(button).performClick()
        leave()
        waitUntil("the answer") { server.requests.size > asked }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun signUpChecksTheNumberThenRegistersAndShowsLogin() {
        val msisdn = "8801711000101"
        server.accounts.remove(msisdn)
        val auth = auth("signup")
        val phone = auth.findViewById<EditText>(R.id.registerPhoneET)
        assertEquals("880", phone.text.toString())
        val sent = server.outbox.size
        phone.setText("")
        auth.tap(R.id.registerBTN)
        assertEquals("Phone number is empty", lastToast())
        phone.setText("88017110001")
        auth.tap(R.id.registerBTN)
        assertEquals("Please enter valid mobile number", lastToast())
        assertEquals(sent, server.outbox.size)

        phone.setText(msisdn)
        auth.tap(R.id.registerBTN)
        waitUntil("login screen") { auth.fragment() is LoginFragment }
        assertEquals("Your password has been sent to $msisdn by SMS", lastToast())
        assertEquals(msisdn, server.outbox.last()[0])

        val left = auth("signup")
        left.findViewById<EditText>(R.id.registerPhoneET).setText("8801711000106")
        left.leaveWhileAsking(R.id.registerBTN)
    }

    @Test
    fun logInChecksInputStoresTheSessionAndOpensMain() {
        val msisdn = "8801711000102"
        val password = TestSupport.register(msisdn)
        val auth = auth("login")
        for ((number, pass, toast) in listOf(
            Triple("", password, "Phone number is empty"),
            Triple("880171", password, "Please enter valid mobile number"),
            Triple(msisdn, "", "Password is empty"),
            Triple(msisdn, "12345", "Password should be 6 digits"),
        )) {
            auth.logIn(number, pass)
            assertEquals(toast, lastToast())
        }
        auth.logIn(msisdn, if (password == "000000") "111111" else "000000")
        waitUntil("wrong pair answer") { lastToast() == "Phone number or Password incorrect. Try Again" }
        assertNull(auth.started())

        val left = auth("login")
        left.findViewById<EditText>(R.id.loginPhoneET).setText(msisdn)
        left.findViewById<EditText>(R.id.loginPassET).setText(password)
        left.leaveWhileAsking(R.id.loginBTN)

        auth.logIn(msisdn, password)
        waitUntil("main") { auth.isFinishing }
        val main = auth.started()!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
        val session = SessionManager(context)
        assertTrue(session.isLoggedIn())
        assertEquals(msisdn, session.getPhone())
        assertEquals(32, session.getLoginToken().length)
        assertEquals(0, session.getPlayStatus())
        assertEquals("nopack", session.getPackCode())
        assertEquals(1L, session.getCurrentVersion())

        val home = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        val header = home.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals(msisdn, header.findViewById<TextView>(R.id.tv_msisdn).text.toString())
        assertEquals(View.GONE, header.findViewById<View>(R.id.rootLay).visibility)
    }

    @Test
    fun forgotPasswordSendsANewOneThatReplacesTheOld() {
        val msisdn = "8801711000103"
        val old = TestSupport.register(msisdn)
        val auth = auth("login")
        auth.tap(R.id.forgotPassTv)
        assertTrue(auth.fragment() is ForgotPasswordFragment)
        val phone = auth.findViewById<EditText>(R.id.loginPhoneET)
        phone.setText("88017")
        auth.tap(R.id.forgotBTN)
        assertEquals("Please enter valid mobile number", lastToast())
        phone.setText(msisdn)
        auth.tap(R.id.forgotBTN)
        waitUntil("login screen") { auth.fragment() is LoginFragment }
        assertEquals("Your password has been sent to $msisdn by SMS", lastToast())
        val new = server.outbox.last()[1].substringAfterLast(' ')

        if (old != new) {
            auth.logIn(msisdn, old)
            waitUntil("old password refused") { lastToast() == "Phone number or Password incorrect. Try Again" }
        }
        auth.logIn(msisdn, new)
        waitUntil("main") { auth.isFinishing }

        val left = auth("login")
        left.tap(R.id.forgotPassTv)
        left.findViewById<EditText>(R.id.loginPhoneET).setText(msisdn)
        left.leaveWhileAsking(R.id.forgotBTN) { left.supportFragmentManager.popBackStackImmediate() }
    }

    @Test
    fun logOutFromMoreAsksThenEndsTheSession() {
        val msisdn = "8801711000104"
        val password = TestSupport.register(msisdn)
        // A password changed elsewhere: the sign-out is refused and the session stays.
        TestSupport.signIn(msisdn, if (password == "000000") "111111" else "000000")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.mainBottomNavView).selectedItemId = R.id.navigation_more
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(msisdn, main.findViewById<TextView>(R.id.msisdnTv).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.logoutTV).visibility)

        main.tap(R.id.logoutTV)
        val sheet = main.supportFragmentManager.fragments.filterIsInstance<PopupBottomSheetFragment>().single()
        val dialog = sheet.requireDialog()
        assertEquals("Are you sure to sign out?", dialog.findViewById<TextView>(R.id.messageTv).text.toString())
        val button = dialog.findViewById<TextView>(R.id.button)
        assertEquals("Logout", button.text.toString())
        button.performClick()
        waitUntil("refused") { lastToast() == main.getString(R.string.something_wrong) }
        assertFalse(main.isFinishing)
        assertEquals(msisdn, SessionManager(context).getPhone())

        SessionManager(context).setPassword(password)
        main.tap(R.id.logoutTV)
        main.supportFragmentManager.fragments.filterIsInstance<PopupBottomSheetFragment>().single().requireDialog()
            .findViewById<TextView>(R.id.button).performClick()
        waitUntil("signed out") { main.isFinishing }
        assertTrue(server.requests.any { it.startsWith("flix_makemylogout.php") && it.contains("brand=${android.os.Build.BRAND}&") })
        assertEquals("You are signed out", lastToast())
        assertEquals("", SessionManager(context).getPhone())
        assertTrue(server.accounts[msisdn]!!.tokens.isEmpty())
    }

    @Test
    fun moreShowsAGuestAndItsProfileOpensLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.mainBottomNavView).selectedItemId = R.id.navigation_more
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Guest", main.findViewById<TextView>(R.id.msisdnTv).text.toString())
        assertEquals(View.GONE, main.findViewById<View>(R.id.logoutTV).visibility)
        main.tap(R.id.profileLayout)
        val login = main.started()!!
        assertEquals(AuthActivity::class.java.name, login.component!!.className)
        assertEquals("login", login.getStringExtra("type"))
    }

    @Test
    fun everyResumeLogsInAgainAndOffersANewerVersion() {
        val msisdn = "8801711000105"
        TestSupport.newUser(msisdn)
        val before = SessionManager(context).getLoginToken()
        try {
            for ((version, enforce) in listOf("1" to 0, "2" to 0, "2" to 1)) {
                server.data.addProperty("appVersion", version)
                server.data.addProperty("enforce", enforce)
                ShadowDialog.reset()
                Robolectric.buildActivity(MainActivity::class.java).setup()
                waitUntil("the login answer") { SessionManager(context).getCurrentVersion() == version.toLong() }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                val dialog = ShadowDialog.getLatestDialog() as AlertDialog?
                when {
                    version == "1" -> assertNull(dialog)
                    enforce == 0 -> {
                        assertEquals("Update available", dialog!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
                        assertTrue(shadowOf(dialog).isCancelable)
                    }
                    else -> {
                        assertEquals("Update required", dialog!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
                        assertFalse(shadowOf(dialog).isCancelable)
                    }
                }
            }
        } finally {
            server.data.addProperty("appVersion", "1")
            server.data.addProperty("enforce", 0)
        }
        assertTrue(SessionManager(context).getLoginToken() != before)
    }

    @Test
    fun splashStoresTheNumberTheNetworkSees() {
        val session = SessionManager(context)
        try {
            server.detectedMsisdn = "8801711000106"
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            waitUntil("number stored") { session.getIsMsisdn() == "yes" }
            assertEquals("8801711000106", session.getPhone())
            server.detectedMsisdn = ""
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            waitUntil("no number stored") { session.getIsMsisdn() == "no" }
        } finally {
            server.detectedMsisdn = ""
        }
    }

    @Test
    fun phoneNumberRules() {
        assertTrue(Common.isValidPhoneNumber("8801711000107", "BD"))
        assertFalse(Common.isValidPhoneNumber("880171100010", "BD"))
        assertFalse(Common.isValidPhoneNumber("88017110001a7", "BD"))
        assertTrue(Common.isValidPhoneNumber("+60123456789", "MY"))
        assertFalse(Common.isValidPhoneNumber("+60123456789", "BD"))
        assertTrue(CheckUserInfo.isValidPhoneNumber("8801711000107"))
        assertFalse(CheckUserInfo.isValidPhoneNumber("+8801711000107"))
        assertEquals("%2B60123456789", Common.phoneFormattingForLogin("+60123456789"))
        assertEquals("8801711000107", Common.phoneFormattingForLogin("8801711000107"))
    }

    @Test
    fun sessionDefaultsAndLogoutKeepsTheFirstLaunchFlag() {
        val session = SessionManager(context)
        assertTrue(session.isFirstTimeLaunch())
        assertFalse(session.isLoggedIn())
        assertEquals("0", session.getLoginToken())
        assertEquals("nopack", session.getPackCode())
        assertEquals("fail", session.getResultStatus())
        assertEquals("no", session.getIsMsisdn())
        assertEquals("no", session.getFirebaseDeviceidIsSend())
        session.setFirstTimeLaunch(false)
        session.setPhone("8801711000107")
        session.setLoggedIn()
        session.logout()
        assertFalse(session.isFirstTimeLaunch())
        assertFalse(session.isLoggedIn())
        assertEquals("", session.getPhone())
    }
}

