/*
 * Checks the app's launch path under Robolectric. The splash screen is built, the main looper is
 * moved on two seconds, and the test reads which activity the splash asked to start. With the
 * network up, MainActivity is built from that very intent. Once the home list has an adapter, the
 * drawer, the four-item bottom bar and the home fragment are checked. With the network down, the
 * splash must show the connect toast and start nothing.
 */
package com.obdafen.teleflix

import android.os.Looper
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obdafen.teleflix.launch.networkUp
import com.obdafen.teleflix.launch.waitUntil
import com.obdafen.teleflix.ui.activity.MainActivity
import com.obdafen.teleflix.ui.activity.SplashActivity
import com.obdafen.teleflix.ui.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherSplashHandsOverToMainWithDrawerNavAndHome() {
        // The value is unused; the line only evaluates TestSupport.server before any screen is
        // built.
        TestSupport.server
        networkUp()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Two seconds of looper time let delayed work posted by the splash run, so
        // nextStartedActivity is read only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        waitUntil("home rows") {
            main.findViewById<View>(R.id.recyclerViewHome)?.let { (it as androidx.recyclerview.widget.RecyclerView).adapter } != null
        }
        assertNotNull(main.findViewById<DrawerLayout>(R.id.drawer_layout))
        assertEquals(4, main.findViewById<BottomNavigationView>(R.id.mainBottomNavView).menu.size())
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frameLayout) is HomeFragment)
    }

    @Test
    fun withoutNetworkSplashSaysConnect() {
        networkUp(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(splash.getString(R.string.connect_net), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }
}
