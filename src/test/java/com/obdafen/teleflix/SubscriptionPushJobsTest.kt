/*
 * Robolectric tests that drive the subscription screen, the messaging service and the pack adapter
 * against the shared backend server, then check what the app showed, stored, started or sent. Each
 * test starts by reading `server`, which starts the backend once and sets `app.server`, before any
 * activity is built. The `packs()` and `confirm()` helpers open the screen, wait for its rows,
 * then answer its dialog and drain the main looper. Push tests deliver a messaging intent straight
 * to the service and read the posted notifications from the shadow `NotificationManager`. Results
 * are checked against the server's request log, `SessionManager`, dialogs and the intents the
 * activity asked Android to start.
 */
package com.obdafen.teleflix

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.obdafen.teleflix.TestSupport.context
import com.obdafen.teleflix.TestSupport.server
import com.obdafen.teleflix.adapter.PackageAdapter
import com.obdafen.teleflix.api.response.subscribtion.PackagesHistory
import com.obdafen.teleflix.interfaces.OnItemClickListener
import com.obdafen.teleflix.interfaces.OnItemClickListenerUbSub
import com.obdafen.teleflix.launch.networkUp
import com.obdafen.teleflix.launch.waitUntil
import com.obdafen.teleflix.notification.MyFirebaseMessagingService
import com.obdafen.teleflix.notification.NotificationDetailActivity
import com.obdafen.teleflix.ui.activity.AuthActivity
import com.obdafen.teleflix.ui.activity.MainActivity
import com.obdafen.teleflix.ui.activity.SubscriptionActivity
import com.obdafen.teleflix.ui.fragment.PopupBottomSheetFragment
import com.obdafen.teleflix.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Every test runs on one fixed 800dp by 800dp screen configuration, so the same resources are
 * chosen on each run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h800dp")
class SubscriptionPushJobsTest {

    @Before
    fun phone() {
        // Reading the lazy property starts the backend on its first use and sets the `app.server`
        // property; it has to happen before an activity reads that property.
        server
        networkUp()
    }

    /**
     * Builds and sets up the screen, then waits until three row views are attached, so callers can
     * index rows straight away.
     */
    private fun packs(): Pair<SubscriptionActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.subscriptionRVA)
        waitUntil("packs") { list.childCount == 3 }
        return activity to list
    }

    /**
     * `getChildAt` counts attached child views, not adapter positions; the two match here only
     * because all three rows are laid out on the wide screen.
     */
    private fun RecyclerView.button(position: Int) = getChildAt(position).findViewById<Button>(R.id.subscriptionBTN)

    /**
     * Casts the newest dialog to `AlertDialog`, so any other kind of dialog shown last makes this
     * throw; idling afterwards runs the click's posted work before the caller asserts.
     */
    private fun confirm(title: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(title, dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * `PAID` was created with the `flixw` pack, so only its middle row offers Unsubscribe; a fresh
     * account offers Subscribe on all three rows and the default status text.
     */
    @Test
    fun packsShowTheSessionsPackAndTheStatus() {
        TestSupport.signIn(TestSupport.PAID, TestSupport.PAID_PASSWORD)
        val (activity, list) = packs()
        assertEquals(listOf("Subscribe", "Unsubscribe", "Subscribe"), (0..2).map { list.button(it).text.toString() })
        assertEquals("Weekly pack: 7 days for BDT 20", activity.findViewById<TextView>(R.id.subscriptionStatusTv).text)
        assertEquals(RecyclerView.HORIZONTAL, (list.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).orientation)

        val msisdn = "8801711000401"
        // Signing in again overwrites the same session preferences, so the second screen reads the
        // new, unpaid user.
        TestSupport.newUser(msisdn)
        val (unpaid, packs) = packs()
        assertEquals(listOf("Subscribe", "Subscribe", "Subscribe"), (0..2).map { packs.button(it).text.toString() })
        assertEquals("Subscribe any pack to enjoy more video", unpaid.findViewById<TextView>(R.id.subscriptionStatusTv).text)
    }

    /**
     * The user signs in only after the screen is open, so the request must carry the number read
     * from the session at click time; the failed charge keeps the screen open with a play status
     * of 0.
     */
    @Test
    fun subscribingIsAnsweredUnpaidAndTheScreenStays() {
        val msisdn = "8801711000402"
        val (activity, list) = packs()
        // Logged in after the screen opened, as from its log-in prompt.
        TestSupport.newUser(msisdn)
        // Counting before the click lets the wait see a new list request rather than the one made
        // when the screen first loaded.
        val listed = server.requests.count { it.startsWith("flix_subschemes") }
        list.button(0).performClick()
        confirm("Subscription")
        waitUntil("the operator's answer") { server.requests.count { it.startsWith("flix_subschemes") } > listed }
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("The subscription could not be charged to $msisdn. Please try again later.",
            popup.findViewById<TextView>(R.id.infoText).text.toString())
        assertFalse(activity.isFinishing)
        assertEquals(0, SessionManager(context).getPlayStatus())
        assertTrue(server.requests.any { it.contains("flix_sub_instant.php") && it.contains("subpack=flixd") && it.contains("msisdn=$msisdn") })
    }

    /**
     * A guest who confirms is sent to `AuthActivity`; a paid user tapping a pack they don't hold
     * gets a bottom sheet with no confirmation dialog, and closing it starts `MainActivity`.
     */
    @Test
    fun aGuestIsSentToLogInAndASubscriberIsToldSo() {
        val (guest, packs) = packs()
        packs.button(1).performClick()
        confirm("Subscription")
        assertEquals(AuthActivity::class.java.name, guest.started()!!.component!!.className)

        TestSupport.signIn(TestSupport.PAID, TestSupport.PAID_PASSWORD)
        val (activity, list) = packs()
        list.button(0).performClick()
        // No dialog is answered on this path, so the looper is drained directly to let the sheet
        // fragment be added.
        shadowOf(Looper.getMainLooper()).idle()
        // `single()` fails if no sheet, or more than one, was added.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<PopupBottomSheetFragment>().single().requireDialog()
        assertEquals("You already subscribed!!", sheet.findViewById<TextView>(R.id.messageTv).text)
        sheet.findViewById<View>(R.id.closeiV).performClick()
        assertEquals(MainActivity::class.java.name, activity.started()!!.component!!.className)
    }

    /**
     * `PAID_TO_LEAVE` holds `flixd`, which makes the first row Unsubscribe; confirming finishes
     * the screen, shows a toast naming the pack and clears the play status.
     */
    @Test
    fun unsubscribingStoresTheAnswerAndReturnsHome() {
        TestSupport.signIn(TestSupport.PAID_TO_LEAVE, TestSupport.PAID_PASSWORD)
        val (activity, list) = packs()
        assertEquals("Unsubscribe", list.button(0).text.toString())
        list.button(0).performClick()
        confirm("Unsubscription")
        waitUntil("unsubscribed") { activity.isFinishing }
        assertEquals("You have unsubscribed from Daily pack: 1 day for BDT 5", lastToast())
        assertEquals(0, SessionManager(context).getPlayStatus())
        assertEquals(MainActivity::class.java.name, activity.started()!!.component!!.className)
        // The trailing `&` shows that the brand value ends exactly at the device brand and is
        // followed by another parameter.
        assertTrue(server.requests.any { it.startsWith("flix_unsub_instant.php") && it.contains("brand=${android.os.Build.BRAND}&") })
    }

    /**
     * The first launch waits for the session flag to read "yes". The server must then hold the
     * stored token, a space and the fixed suffix, with the topic set being only `global`.
     */
    @Test
    fun theMessagingTokenIsRegisteredOnceWithTheGlobalTopic() {
        val msisdn = "8801711000403"
        TestSupport.newUser(msisdn)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val session = SessionManager(context)
        waitUntil("token registered") { session.getFirebaseDeviceidIsSend() == "yes" }
        val prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
        assertEquals(prefs.getString("token", null) + " 5f2e9a0c7d41b3e8", server.pushTokens[msisdn])
        assertEquals(setOf("global"), prefs.getStringSet("topics", null))
        assertTrue(server.requests.any { it.startsWith("flix_entergcmid_ios") && it.contains("brand=${android.os.Build.BRAND}&") })

        // Both counts are taken before the second launch; its login request shows that startup
        // ran, and an unchanged register count shows the token was not sent again.
        val sent = server.requests.count { it.startsWith("flix_entergcmid_ios") }
        val logins = server.requests.count { it.startsWith("flix_makemylogingettoken") }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil("the login check") { server.requests.count { it.startsWith("flix_makemylogingettoken") } > logins }
        // The fixed sleep gives background requests time to arrive before the looper is drained;
        // nothing signals their absence.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(sent, server.requests.count { it.startsWith("flix_entergcmid_ios") })
    }

    /**
     * Imitates a message on the `global` topic: each pair becomes a string extra, and
     * `startCommand(0, 1)` hands the intent to the service with flags 0 and start id 1.
     */
    private fun push(vararg data: Pair<String, String>) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/global")
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        Robolectric.buildService(MyFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Lists every notification posted through the shadow manager since the test began.
     */
    private fun notifications() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * The image is served by the backend, so the notification can carry a picture; its content
     * intent opens the detail screen, whose button opens the pushed URL and whose exit button
     * finishes and starts `MainActivity`.
     */
    @Test
    fun aPushPostsANotificationThatOpensItsDetail() {
        push("title" to "New drama", "description" to "Episode 3 is out", "message" to "Watch tonight",
            "image" to server.baseUrl() + "img/ds1.png", "timestamp" to "2026-12-17 20:00",
            "url" to "https://example.org/ds1", "button_text" to "Watch now")
        waitUntil("notification") { notifications().isNotEmpty() }
        val notification = notifications().single()
        assertEquals("New drama", notification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(notification.extras.containsKey(Notification.EXTRA_PICTURE))

        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(NotificationDetailActivity::class.java.name, open.component!!.className)
        val detail = Robolectric.buildActivity(NotificationDetailActivity::class.java, open).setup().get()
        assertEquals("Episode 3 is out", detail.findViewById<TextView>(R.id.body).text)
        assertEquals("2026-12-17 20:00", detail.findViewById<TextView>(R.id.timeStamp).text)
        assertEquals("Watch now", detail.findViewById<Button>(R.id.moreBtn).text)
        // `tap` drains the looper after clicking, so the started intent is already recorded;
        // `started()` consumes it, so the next call sees the following intent.
        detail.tap(R.id.moreBtn)
        assertEquals("https://example.org/ds1", detail.started()!!.dataString)
        detail.tap(R.id.exitAppBtn)
        assertTrue(detail.isFinishing)
        assertEquals(MainActivity::class.java.name, detail.started()!!.component!!.className)
    }

    @Test
    fun aPushWithoutImageIsTextMissingKeysReadNullAndNoDataPostsNothing() {
        // A push with no data posts nothing. The sleep and drain give it the chance to post
        // anyway, because there is no event to wait for.
        push()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications().isEmpty())

        // An empty image value yields a text-only notification with no picture extra.
        push("title" to "Tonight", "message" to "Live at nine", "image" to "")
        waitUntil("notification") { notifications().isNotEmpty() }
        val notification = notifications().single()
        assertEquals("Live at nine", notification.extras.getString(Notification.EXTRA_TEXT))
        assertFalse(notification.extras.containsKey(Notification.EXTRA_PICTURE))
        // A missing `url` key reaches the intent as the four-letter string "null", not as a null
        // extra.
        assertEquals("null", shadowOf(notification.contentIntent).savedIntent.getStringExtra("url"))
    }

    /**
     * Two packs are bound directly. The one matching `flixw`, at position 1, must read Unsubscribe
     * and call the unsubscribe listener, while position 0 calls the subscribe listener.
     */
    @Test
    fun thePackButtonSaysWhatItDoesAndCallsItsListener() {
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        val adapter = PackageAdapter(activity,
            listOf(PackagesHistory("Daily", "flixd", "Daily pack"), PackagesHistory("Weekly", "flixw", "Weekly pack")),
            object : OnItemClickListener {
                override fun onItemClickListener(view: View?, position: Int) { calls.add("subscribe $position") }
            },
            object : OnItemClickListenerUbSub {
                override fun OnItemClickListenerUbSub(itemView: View?, position: Int) { calls.add("unsubscribe $position") }
            }, 1, "flixw")
        for (position in 0..1) {
            // A bare `FrameLayout` serves as the parent for inflating, with view type 0.
            val holder = adapter.createViewHolder(android.widget.FrameLayout(activity), 0)
            adapter.bindViewHolder(holder, position)
            assertEquals(if (position == 1) "Unsubscribe" else "Subscribe", holder.subscriptionBTN.text.toString())
            holder.subscriptionBTN.performClick()
        }
        assertEquals(listOf("subscribe 0", "unsubscribe 1"), calls)
        // Binding one holder to position 1 and then 0 checks that a rebind resets the background
        // to the surface colour; the cast assumes the background is a `ColorDrawable`.
        val recycled = adapter.createViewHolder(android.widget.FrameLayout(activity), 0)
        adapter.bindViewHolder(recycled, 1)
        adapter.bindViewHolder(recycled, 0)
        assertEquals(activity.getColor(R.color.surface), (recycled.itemView.background as android.graphics.drawable.ColorDrawable).color)
    }
}
