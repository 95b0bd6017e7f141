/*
 * Drives PlayerActivity under Robolectric with a real media3 player against TestSupport's server.
 * Each test builds players with player() or serial(), which record their controllers so close()
 * can tear them down afterwards. playUntil advances the main looper until the player reaches a
 * state. The server's request log is the record of what the screen sent: posts of play position,
 * list changes, comments and episode loads are read back from it. Some tests change the server's
 * data or accounts to force a case.
 */
package com.obdafen.teleflix

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.obdafen.teleflix.TestSupport.context
import com.obdafen.teleflix.TestSupport.server
import com.obdafen.teleflix.adapter.EpisodeItemAdapter
import com.obdafen.teleflix.launch.networkUp
import com.obdafen.teleflix.launch.waitUntil
import com.obdafen.teleflix.ui.activity.AuthActivity
import com.obdafen.teleflix.ui.activity.PlayerActivity
import com.obdafen.teleflix.ui.activity.SubscriptionActivity
import com.obdafen.teleflix.ui.fragment.PopupBottomSheetFragment
import com.obdafen.teleflix.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class PlayerJobsTest {

    @Before
    fun phone() {
        server
        networkUp()
    }

    /**
     * Every controller built here is kept so that close() can destroy it after the test.
     */
    private val opened = mutableListOf<ActivityController<PlayerActivity>>()

    /** Closes the players, so that none plays on into another test. */
    @After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    /**
     * playPosition is in seconds: 15 leads to a start at 15000 ms or later.
     */
    private fun player(cc: String, ct: String, position: Int? = null): PlayerActivity {
        val intent = Intent(context, PlayerActivity::class.java).putExtra("cc", cc).putExtra("ct", ct)
        if (position != null) intent.putExtra("playPosition", position)
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).also { opened.add(it) }.setup().get()
    }

    /** Opens the serial once its episodes show and the spinner's own load of episode 1 is answered. */
    private fun serial(msisdn: String, position: Int? = null): PlayerActivity {
        // Counts loads of episode ds1e1 for this user; the trailing & stops another number from
        // matching as a prefix.
        val loads = { server.requests.count { it.contains("cc=ds1e1&msisdn=$msisdn&") } }
        val before = loads()
        return player("ds1", "newdramaserial", position).also {
            // Two new loads are awaited, the opening one and the spinner's own, along with the
            // main progress bar hidden and three episode rows laid out, so a later tap is not
            // overwritten by a late load.
            waitUntil("episodes") {
                loads() == before + 2 && it.findViewById<View>(R.id.progressBarMain).visibility == View.GONE &&
                    it.findViewById<RecyclerView>(R.id.recyclerViewSI).childCount == 3
            }
        }
    }

    /**
     * Fails on !! if the view has no player yet.
     */
    private val PlayerActivity.exo: Player get() = findViewById<PlayerView>(R.id.andExoPlayerView).player!!

    private fun PlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Lets the player's clock run, a tenth of a second at a time, until the check holds. */
    private fun playUntil(what: String, check: () -> Boolean) {
        // 1200 rounds of 100 ms allow up to 120 s of looper time; the 5 ms real sleep gives
        // background threads time to deliver.
        repeat(1200) {
            if (check()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        throw AssertionError("the player never reached: $what")
    }

    /**
     * Holds once the current item's URI equals url exactly and the player is playing.
     */
    private fun PlayerActivity.plays(url: String) =
        playUntil("playing $url") { exo.currentMediaItem?.localConfiguration?.uri.toString() == url && exo.isPlaying }

    private fun media(cc: String) = server.baseUrl() + "media/$cc.mp3"

    /**
     * The "cc=$cc&" filter keeps one id from matching another that starts with it.
     */
    private fun postsOf(cc: String) = server.requests.filter { it.startsWith("flix_postplaytime") && it.contains("cc=$cc&") }

    @Test
    fun aGuestIsSentToLogIn() {
        // A guest is sent to log in and the player finishes, yet its details still load and the
        // my-list tap only toasts.
        val guest = player("mov01", "mov")
        val login = guest.started()!!
        assertEquals(AuthActivity::class.java.name, login.component!!.className)
        assertEquals("login", login.getStringExtra("type"))
        assertTrue(guest.isFinishing)
        waitUntil("details") { guest.text(R.id.videoTitele) == "River of Stars" }
        guest.tap(R.id.myListLayout)
        assertEquals("Please Login First", lastToast())
    }

    @Test
    fun detailsFillTheScreenAndEmptyFieldsHide() {
        TestSupport.newUser("8801711000301")
        val player = player("mov03", "mov")
        waitUntil("details") { player.text(R.id.videoTitele) == "Monsoon Nights" }
        assertEquals("Romance", player.text(R.id.contentType))
        // Duration text is minutes and seconds.
        assertEquals("0:39", player.text(R.id.duration))
        assertEquals("Obdafen Studio", player.text(R.id.productionHouse))
        assertEquals("Monsoon Nights: a romance from Obdafen Studio.", player.text(R.id.info))

        // The shared server data is changed in place, so the finally block restores the four
        // fields for later tests.
        val item = server.data.getAsJsonArray("items").map { it.asJsonObject }.first { it["id"].asString == "mov04" }
        val saved = item.deepCopy()
        try {
            for (field in listOf("name", "genre", "cp", "info")) item.addProperty(field, "")
            val empty = player("mov04", "mov")
            // With the name empty, the title falls back to Unknown Video; the other emptied fields
            // hide, and the duration still shows.
            waitUntil("empty details") { empty.text(R.id.videoTitele) == "Unknown Video" }
            for (id in listOf(R.id.contentType, R.id.productionHouse, R.id.info)) {
                assertEquals(View.GONE, empty.findViewById<View>(id).visibility)
            }
            assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.duration).visibility)
        } finally {
            for (field in listOf("name", "genre", "cp", "info")) item.add(field, saved[field])
        }
    }

    @Test
    fun freePlaysInFullPaidPreviewsUnlessSubscribedAndThePreviewButtonFollows() {
        TestSupport.newUser("8801711000302")
        val free = player("mov01", "mov")
        // Free content plays in full; the preview button swaps between the preview file and the
        // full one, and its label between Preview and Full Video.
        free.plays(media("mov01"))
        free.tap(R.id.previewLayout)
        free.plays(media("mov01-preview"))
        assertEquals("Full Video", free.text(R.id.playTv))
        free.tap(R.id.previewLayout)
        free.plays(media("mov01"))
        assertEquals("Preview", free.text(R.id.playTv))

        val paid = player("mov02", "mov")
        // Paid content without a subscription starts on the preview; asking for the full video
        // pauses the player and opens SubscriptionActivity.
        paid.plays(media("mov02-preview"))
        paid.tap(R.id.previewLayout)
        assertFalse(paid.exo.playWhenReady)
        assertEquals(SubscriptionActivity::class.java.name, paid.started()!!.component!!.className)

        TestSupport.signIn(TestSupport.PAID, TestSupport.PAID_PASSWORD)
        val subscriber = player("mov02", "mov")
        // A subscriber gets the full file with the login token as a query parameter, and can still
        // switch to the preview.
        subscriber.plays(media("mov02") + "?token=" + SessionManager(context).getLoginToken())
        subscriber.tap(R.id.previewLayout)
        subscriber.plays(media("mov02-preview"))
    }

    @Test
    fun similarItemsLeaveTheOpenOneOutPageAndLoadIntoThePlayer() {
        TestSupport.newUser("8801711000303")
        val player = player("mov01", "mov")
        val list = player.findViewById<RecyclerView>(R.id.recyclerViewSI)
        // There are 9 items and none is the open one; waiting for content as well makes the click
        // land after the details are in.
        waitUntil("similar items") { player.content != null && list.adapter?.itemCount == 9 && list.childCount > 0 }
        val titles = (0 until list.childCount).map { (list.getChildAt(it).findViewById<TextView>(R.id.titleTv)).text }
        assertFalse(titles.contains("River of Stars"))
        list.getChildAt(0).performClick()
        val tapped = titles[0].toString()
        waitUntil("tapped item loaded") { player.text(R.id.videoTitele) == tapped }
        assertEquals(tapped, player.content!!.name)
        // Scrolling asks for the next page, so 9 becomes 13.
        list.scrollBy(0, 300)
        waitUntil("second page") { list.adapter?.itemCount == 13 }
    }

    @Test
    fun aSerialListsItsEpisodesAndLoadsTheOneTappedOrChosen() {
        val player = serial(TestSupport.newUser("8801711000304"))
        assertEquals("All Episode", player.text(R.id.similarContentTv))
        val list = player.findViewById<RecyclerView>(R.id.recyclerViewSI)
        assertEquals("Bhalobashar Golpo - Episode 1", player.text(R.id.videoTitele))
        // A serial gets the episode adapter instead of similar items.
        assertTrue(list.adapter is EpisodeItemAdapter)
        list.getChildAt(1).performClick()
        waitUntil("second episode") { player.text(R.id.videoTitele) == "Bhalobashar Golpo - Episode 2" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The tapped episode shows its now-playing mark.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.nowPlayingTv).visibility)

        val spinner = player.findViewById<Spinner>(R.id.allEpisodesSP)
        assertEquals(View.VISIBLE, spinner.visibility)
        assertEquals(3, spinner.count)
        // episodeTitle holds the title and the episode id joined by a semicolon.
        assertEquals("Bhalobashar Golpo - Episode 3;ds1e3", (spinner.getItemAtPosition(2) as com.obdafen.teleflix.model.SingleEpisode).episodeTitle)
        spinner.setSelection(2)
        // The looper is moved inside the check because the selection is handled by posted work;
        // the spinner keeps its three entries afterwards.
        waitUntil("chosen episode") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            player.text(R.id.videoTitele) == "Bhalobashar Golpo - Episode 3"
        }
        assertEquals(3, spinner.count)
    }

    @Test
    fun myListIconFollowsTheFlagAndTapsAddAndRemove() {
        val msisdn = TestSupport.newUser("8801711000305")
        val player = player("mov05", "mov")
        val icon = player.findViewById<ImageView>(R.id.mylistIV)
        waitUntil("details") { player.content != null }
        assertEquals(R.drawable.ic_baseline_add, shadowOf(icon.drawable).createdFromResId)
        player.tap(R.id.myListLayout)
        waitUntil("added") { lastToast() == "Successfully added" }
        assertEquals(R.drawable.ic_baseline_done, shadowOf(icon.drawable).createdFromResId)
        assertEquals(listOf("mov05"), server.accounts[msisdn]!!.myList)

        val again = player("mov05", "mov")
        waitUntil("saved flag") { again.content != null }
        assertEquals(R.drawable.ic_baseline_done, shadowOf(again.findViewById<ImageView>(R.id.mylistIV).drawable).createdFromResId)
        again.tap(R.id.myListLayout)
        waitUntil("removed") { lastToast() == "Successfully Removed" }
        assertEquals(R.drawable.ic_baseline_add, shadowOf(again.findViewById<ImageView>(R.id.mylistIV).drawable).createdFromResId)

        // An unsaved episode loaded after a saved one is added, not removed.
        server.accounts[msisdn]!!.myList.add("ds1e1")
        // The serial opens on saved ds1e1, then moves to ds1e2, so the tap is judged by the new
        // episode's flag.
        val serial = serial(msisdn)
        serial.findViewById<RecyclerView>(R.id.recyclerViewSI).getChildAt(1).performClick()
        waitUntil("unsaved episode") { serial.content?.id == "ds1e2" }
        serial.tap(R.id.myListLayout)
        waitUntil("episode added") { server.accounts[msisdn]!!.myList.contains("ds1e2") }

        // A refused request leaves the icon as it was.
        server.accounts.remove(msisdn)
        // The user's account is gone from the server, so the tap is refused and the icon keeps its
        // add image.
        again.tap(R.id.myListLayout)
        waitUntil("refused") { lastToast() == "Try again later" }
        assertEquals(R.drawable.ic_baseline_add, shadowOf(again.findViewById<ImageView>(R.id.mylistIV).drawable).createdFromResId)
    }

    @Test
    fun theCommentDialogSendsTextAndRefusesNone() {
        val msisdn = TestSupport.newUser("8801711000306")
        val player = player("drm1", "drm")
        waitUntil("details") { player.content != null }
        player.tap(R.id.commentLayout)
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        // An empty text is refused and the dialog stays.
        dialog.findViewById<View>(R.id.sendTV).performClick()
        assertEquals("Please type something to send!", lastToast())
        dialog.findViewById<EditText>(R.id.commentTextET).setText("Loved it")
        dialog.findViewById<View>(R.id.sendTV).performClick()
        waitUntil("sent") { !dialog.isShowing }
        // The leading space is part of the toast text.
        assertEquals(" Send successfully", lastToast())
        // The server stores each comment as the id and the text joined by ": ".
        assertEquals(listOf("drm1: Loved it"), server.comments[msisdn])

        player.tap(R.id.commentLayout)
        val cancelled = ShadowDialog.getLatestDialog() as Dialog
        cancelled.findViewById<View>(R.id.cancelTv).performClick()
        assertFalse(cancelled.isShowing)
    }

    @Test
    fun shareOffersTheNameAndLink() {
        TestSupport.newUser("8801711000307")
        val player = player("drm2", "drm")
        waitUntil("details") { player.content != null }
        player.tap(R.id.shareLayout)
        // The share goes through a chooser wrapping a send intent, with the title as subject and a
        // watch link as text.
        val chooser = player.started()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("The Letter", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(server.baseUrl() + "watch?cc=drm2", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun fullscreenButtonEntersAndBackLeaves() {
        TestSupport.newUser("8801711000308")
        val player = player("msc2", "msc")
        val view = player.findViewById<PlayerView>(R.id.andExoPlayerView)
        val portraitHeight = view.layoutParams.height
        // Fullscreen asks for landscape and stretches the view to match its parent. Back restores
        // portrait and the former height without finishing, and a second tap also leaves
        // fullscreen.
        player.tap(R.id.fullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.requestedOrientation)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.layoutParams.height)
        assertEquals(R.drawable.baseline_fullscreen_exit_24, shadowOf(player.findViewById<ImageView>(R.id.fullscreen).drawable).createdFromResId)
        player.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.requestedOrientation)
        assertEquals(portraitHeight, view.layoutParams.height)
        assertFalse(player.isFinishing)
        player.tap(R.id.fullscreen)
        player.tap(R.id.fullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.requestedOrientation)
    }

    @Test
    fun backPostsThePositionInSecondsAfterFiveCountedSecondsOutsideLive() {
        val msisdn = TestSupport.newUser("8801711000309")
        // Three seconds are too few to count, so back posts nothing for hle1.
        val short = player("hle1", "hle")
        short.plays(media("hle1"))
        playUntil("3 s") { short.exo.currentPosition >= 3000 }
        short.onBackPressed()
        Thread.sleep(200)
        assertTrue(postsOf("hle1").isEmpty())

        val player = player("mov09", "mov")
        player.plays(media("mov09"))
        // Preview and back to full: one clock counts the seconds played.
        player.tap(R.id.previewLayout)
        player.tap(R.id.previewLayout)
        player.plays(media("mov09"))
        playUntil("7 s") { player.exo.currentPosition >= 7000 }
        player.onBackPressed()
        waitUntil("position posted") { postsOf("mov09").isNotEmpty() }
        // The position is posted in seconds, 7 to 9 after at least 7000 ms of play, and the
        // continue list then holds the same value.
        val seconds = postsOf("mov09").single().substringAfter("&playposition=").substringBefore("&").toInt()
        assertTrue(seconds in 7..9)
        assertTrue(postsOf("mov09").single(), postsOf("mov09").single().substringAfter("playtime=").substringBefore("&").toInt() <= seconds + 2)
        val row = java.net.URL(server.baseUrl() + "flix_continue_list_android.php?msisdn=$msisdn&page=1").readText()
        assertTrue(row, row.contains("\"contentid\":\"mov09\"") && row.contains("\"playposition\":\"$seconds\""))

        // Live TV never posts a position, even after seven seconds.
        val live = player("liv1", "livtv")
        live.plays(media("liv1"))
        playUntil("7 s") { live.exo.currentPosition >= 7000 }
        live.onBackPressed()
        Thread.sleep(200)
        assertTrue(postsOf("liv1").isEmpty())
    }

    @Test
    fun theEndPostsZeroAndOffersASubscriptionForPaidContent() {
        TestSupport.newUser("8801711000310")
        val free = player("msc1", "msc")
        free.plays(media("msc1"))
        // Playing to the end posts position 0, and free content gets no subscription sheet.
        playUntil("the end") { free.exo.playbackState == Player.STATE_ENDED }
        waitUntil("zero posted") { postsOf("msc1").isNotEmpty() }
        assertTrue(postsOf("msc1").single().contains("&playposition=0&"))
        assertNull(free.supportFragmentManager.fragments.firstOrNull { it is PopupBottomSheetFragment })

        val paid = player("com2", "com")
        paid.plays(media("com2-preview"))
        // A paid preview ends in the sheet, a zero post to the preview endpoint, and a button that
        // opens SubscriptionActivity.
        playUntil("the end") { paid.exo.playbackState == Player.STATE_ENDED }
        waitUntil("sheet") { paid.supportFragmentManager.fragments.any { it is PopupBottomSheetFragment } }
        val sheet = paid.supportFragmentManager.fragments.filterIsInstance<PopupBottomSheetFragment>().single().requireDialog()
        assertEquals("Subscribe to watch full video", sheet.findViewById<TextView>(R.id.messageTv).text)
        waitUntil("preview position posted") { server.requests.any { it.startsWith("flix_postplaytime_preview.php?&playposition=0&cc=com2&") } }
        sheet.findViewById<View>(R.id.button).performClick()
        assertEquals(SubscriptionActivity::class.java.name, paid.started()!!.component!!.className)
    }

    @Test
    fun continueWatchingResumesWhereTheUserLeft() {
        TestSupport.newUser("8801711000311")
        val player = player("mov13", "mov", 15)
        player.plays(media("mov13"))
        // Resume starts at or past the 15 seconds handed on.
        assertTrue(player.exo.currentPosition >= 15000)

        // The next episode starts from its beginning, not from the one left.
        TestSupport.signIn(TestSupport.PAID, TestSupport.PAID_PASSWORD)
        val serial = serial(TestSupport.PAID, 15)
        serial.plays(media("ds1e1"))
        assertTrue(serial.exo.currentPosition >= 15000)
        serial.findViewById<RecyclerView>(R.id.recyclerViewSI).getChildAt(1).performClick()
        waitUntil("next episode") { serial.content?.id == "ds1e2" }
        // startsWith allows for the token query the paid user gets; the next episode must start
        // below 15000 ms.
        playUntil("the next episode") { serial.exo.currentMediaItem?.localConfiguration?.uri.toString().startsWith(media("ds1e2")) && serial.exo.isPlaying }
        assertTrue(serial.exo.currentPosition < 15000)
    }
}
