package com.obdafen.teleflix.launch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.islamkhsh.CardSliderViewPager
import com.obdafen.teleflix.R
import com.obdafen.teleflix.ui.activity.MainActivity
import com.obdafen.teleflix.ui.activity.SplashActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/** The phone: its ANDROID_ID, as every device has, and Wi-Fi or no network. */
fun networkUp(up: Boolean = true) {
    val context = RuntimeEnvironment.getApplication()
    Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "5f2e9a0c7d41b3e8")
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val caps = ShadowNetworkCapabilities.newInstance()
    if (up) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Runs the main looper, letting real time pass for the network, until the check holds. */
fun waitUntil(what: String, seconds: Long = 15, check: () -> Boolean) {
    val end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos()
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (check()) return
        if (System.nanoTime() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/**
 * Starts the app as the phone's launcher does, under Robolectric, against the backend named by
 * -Dapp.server: SplashActivity, then MainActivity once the splash hands over. Prints the home rows
 * shown and writes a screenshot of the home screen to target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class AppLauncher {

    @Test
    fun launch() {
        networkUp()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity)
            .setup().visible().get()
        val rows = main.findViewById<RecyclerView>(R.id.recyclerViewHome)
        waitUntil("the home rows") { rows.childCount > 0 }
        // Let the posters arrive.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            val slider = row.findViewById<CardSliderViewPager>(R.id.viewPager)
            if (slider != null) {
                println("Banner: ${slider.adapter?.itemCount} cards")
                continue
            }
            val titles = row.findViewById<RecyclerView>(R.id.homeItemMainRv).let { list ->
                (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.titleTv).text }
            }
            println("${row.findViewById<TextView>(R.id.itemNameTv).text}: ${titles.joinToString(", ")}")
        }
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // A first frame starts the posters' cross-fades; the frame drawn after them is kept.
        root.draw(Canvas(bitmap))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        root.draw(Canvas(bitmap))
        val file = File("target/home.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
