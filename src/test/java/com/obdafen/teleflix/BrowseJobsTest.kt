/*
 * Walks the app's browsing screens under Robolectric against TestSupport's server: home rows,
 * drawer and bottom bar, categories, see-all grids, movies, search, my list, account, info pages,
 * feedback and the rate-us dialog, plus a few adapters bound by hand. Each test seeds the server
 * over plain HTTP with call(), builds a screen with open() and waits for its answer with
 * waitUntil. It then taps views and reads the intent each tap started through assertStarted.
 * Paging is driven by scrollDown, and the server's request log shows when a page was or was not
 * asked for.
 */
package com.obdafen.teleflix

import android.app.SearchManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.github.islamkhsh.CardSliderIndicator
import com.github.islamkhsh.CardSliderViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.obdafen.teleflix.TestSupport.context
import com.obdafen.teleflix.TestSupport.server
import com.obdafen.teleflix.adapter.HomeItemAdapter
import com.obdafen.teleflix.adapter.HomeMainAdapter
import com.obdafen.teleflix.adapter.MyAccountAdapter
import com.obdafen.teleflix.adapter.SeeAlltemAdapter
import com.obdafen.teleflix.api.response.homeView.Content
import com.obdafen.teleflix.api.response.homeView.Home
import com.obdafen.teleflix.api.response.subscribtion.Subscriptionlog
import com.obdafen.teleflix.launch.networkUp
import com.obdafen.teleflix.launch.waitUntil
import com.obdafen.teleflix.ui.activity.*
import com.obdafen.teleflix.ui.fragment.HomeFragment
import com.obdafen.teleflix.ui.fragment.MoreFragment
import com.obdafen.teleflix.ui.fragment.MovieFragment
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BrowseJobsTest {

    @Before
    fun phone() {
        // Evaluated for effect only; the value is discarded before networkUp() runs.
        server
        networkUp()
    }

    /**
     * Blocking GET on the test server, used to seed state such as play positions, saved items and
     * packs without going through a screen; the body is returned as text.
     */
    private fun call(path: String) = URL(server.baseUrl() + path).readText()

    /**
     * Runs everything already due on the main looper without moving its clock, so posted fragment
     * switches and clicks take effect.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * T is reified so the default intent can name the activity's class; setup() takes the activity
     * through create, start and resume before it is returned.
     */
    private inline fun <reified T : android.app.Activity> open(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent ?: Intent(context, T::class.java)).setup().get()

    private fun RecyclerView.item(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Fails with a null-pointer exception when started() yields nothing, and with an assertion
     * when the intent names another class; the intent is returned so callers can check its extras.
     */
    private fun android.app.Activity.assertStarted(activity: Class<*>): Intent {
        val intent = started()!!
        assertEquals(activity.name, intent.component!!.className)
        return intent
    }

    /** Lets animations run: frames are drawn as time passes, as the screen would. */
    private fun android.app.Activity.settle() {
        // The bitmap's size does not matter, only that drawing happens; 60 frames of 16 ms come to
        // 960 ms of looper time.
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888))
        repeat(60) {
            window.decorView.draw(canvas)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    /** Scrolls a list down once, as a finger would, and lets the answer arrive. */
    private fun RecyclerView.scrollDown(expectedCount: Int) {
        // One 400 px step is expected to make the list ask for its next page; the wait ends when
        // the adapter holds the given total, e.g. 10 + 4 = 14.
        scrollBy(0, 400)
        waitUntil("$expectedCount items") { adapter!!.itemCount == expectedCount }
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun homeShowsItsRowsAndItsTapsOpenThePlayerAndSeeAll() {
        val msisdn = TestSupport.newUser("8801711000201")
        // Seeds a continue-watching entry: mov05 left at 15 seconds for this user.
        call("flix_postplaytime.php?playposition=15&cc=mov05&msisdn=$msisdn&playtime=15")
        val main = open<MainActivity>()
        val rows = main.findViewById<RecyclerView>(R.id.recyclerViewHome)
        // Three laid-out rows are needed: the banner slider, Continue Watching and Movies.
        waitUntil("home rows") { rows.childCount >= 3 }

        val slider = rows.item(0).findViewById<CardSliderViewPager>(R.id.viewPager)
        // The banner slider holds three cards, and its indicator has one child per card.
        assertEquals(3, slider.adapter!!.itemCount)
        val indicator = rows.item(0).findViewById<CardSliderIndicator>(R.id.indicator)
        assertEquals(View.VISIBLE, indicator.visibility)
        assertEquals(3, indicator.childCount)

        val watching = rows.item(1)
        assertEquals("Continue Watching", watching.text(R.id.itemNameTv))
        assertEquals("History", watching.text(R.id.seeAllBtn))
        val watched = watching.findViewById<RecyclerView>(R.id.homeItemMainRv).item(0)
        // Progress is a percentage of the length: 15 * 100 / 45 = 33 with integer division, so
        // this test expects a length of 45 for mov05.
        assertEquals(15 * 100 / 45, watched.findViewById<ProgressBar>(R.id.cwProgress).progress)
        watched.performClick()
        val resume = main.assertStarted(PlayerActivity::class.java)
        assertEquals("mov05", resume.getStringExtra("cc"))
        // The saved position is handed on as playPosition, in the same seconds the server was
        // given.
        assertEquals(15, resume.getIntExtra("playPosition", 0))

        val movies = rows.item(2)
        assertEquals("Movies", movies.text(R.id.itemNameTv))
        movies.findViewById<RecyclerView>(R.id.homeItemMainRv).item(0).performClick()
        val play = main.assertStarted(PlayerActivity::class.java)
        assertEquals("mov01", play.getStringExtra("cc"))
        assertEquals("mov", play.getStringExtra("ct"))
        movies.findViewById<View>(R.id.seeAllBtn).performClick()
        val seeAll = main.assertStarted(SeeAllActivity::class.java)
        assertEquals("mov", seeAll.getStringExtra("ct"))
        // tc carries the row's total of 14, which the see-all grid pages through as 10 + 4.
        assertEquals(14, seeAll.getIntExtra("tc", 0))
        assertEquals("Movies", seeAll.getStringExtra("title"))
    }

    @Test
    fun drawerAndBottomBarOpenEveryScreenAndBackLeavesInTwoTaps() {
        val main = open<MainActivity>()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        main.tap(R.id.ivToggle)
        main.settle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        // Each drawer entry must start its own screen; the four InfoActivity entries differ only
        // in the type extra, and null stands for an intent with no type.
        for ((item, screen, type) in listOf(
            Triple(R.id.nav_Subscription, SubscriptionActivity::class.java, null),
            Triple(R.id.nav_feedback, FeedBackActivity::class.java, null),
            Triple(R.id.nav_help, InfoActivity::class.java, "help"),
            Triple(R.id.nav_licence, InfoActivity::class.java, "license"),
            Triple(R.id.nav_privacy, InfoActivity::class.java, "privacy"),
            Triple(R.id.nav_version, InfoActivity::class.java, "info"),
        )) {
            menu.performIdentifierAction(item, 0)
            assertEquals(type, main.assertStarted(screen).getStringExtra("type"))
        }
        // One second of looper time lets work posted by the drawer taps run before the bottom bar
        // is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val bar = main.findViewById<BottomNavigationView>(R.id.mainBottomNavView)
        bar.selectedItemId = R.id.navigation_movie
        idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frameLayout) is MovieFragment)
        assertEquals("Movie", main.findViewById<View>(R.id.frameLayout).rootView.findViewById<TextView>(R.id.titleTv).text)
        // Subscribe opens SubscriptionActivity instead of a tab, and the bar keeps Movie selected.
        bar.selectedItemId = R.id.navigation_subscribe
        main.assertStarted(SubscriptionActivity::class.java)
        assertEquals(R.id.navigation_movie, bar.selectedItemId)
        // Back from a tab other than Home returns to Home instead of leaving.
        main.onBackPressed()
        idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frameLayout) is HomeFragment)
        bar.selectedItemId = R.id.navigation_more
        idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frameLayout) is MoreFragment)
        // More hides the app bar, and back from it must show the bar again.
        assertEquals(View.GONE, main.findViewById<View>(R.id.appbarLay).visibility)
        main.onBackPressed()
        idle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.appbarLay).visibility)

        // The drawer is opened without animation; the first back must close it rather than count
        // toward exiting.
        drawer.openDrawer(GravityCompat.START, false)
        main.onBackPressed()
        main.settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // Leaving takes two backs: the first only toasts, the second finishes.
        main.onBackPressed()
        assertEquals("Press again to exit", lastToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)

        // Closed before Home and Movies are in: their answers find no screen, and nothing breaks.
        val asked = server.requests.size
        val closed = Robolectric.buildActivity(MainActivity::class.java).setup()
        closed.get().findViewById<BottomNavigationView>(R.id.mainBottomNavView).selectedItemId = R.id.navigation_movie
        closed.pause().stop().destroy()
        // Only requests made after this point are counted, and both must be seen before the sleep
        // and idle let their answers arrive.
        waitUntil("both asked") { server.requests.drop(asked).count { it.startsWith("flix_json_app_data.php") || it.contains("ct=mov") } >= 2 }
        Thread.sleep(300)
        idle()

        // recreate() stands in for a rotation; the first back afterwards must still only toast,
        // not finish.
        val rotated = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        rotated.onBackPressed()
        assertEquals("Press again to exit", lastToast())
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun moreOpensACategoryWhoseRowsOpenThePlayerAndSeeAll() {
        val main = open<MainActivity>()
        main.findViewById<BottomNavigationView>(R.id.mainBottomNavView).selectedItemId = R.id.navigation_more
        idle()
        // The TV-shows entry of More opens CategoryActivity with ct tvs.
        main.tap(R.id.tvShowTV)
        val intent = main.assertStarted(CategoryActivity::class.java)
        assertEquals("tvs", intent.getStringExtra("ct"))
        // The intent the tap started is replayed into a real CategoryActivity.
        val category = open<CategoryActivity>(intent)
        val rows = category.findViewById<RecyclerView>(R.id.homeListRv)
        waitUntil("category rows") { rows.childCount == 2 }
        assertEquals("Bangla TV Shows", rows.item(0).text(R.id.itemNameTv))
        assertEquals("International Shows", rows.item(1).text(R.id.itemNameTv))
        // Taps the second item of the first row.
        rows.item(0).findViewById<RecyclerView>(R.id.homeItemMainRv).item(1).performClick()
        assertEquals("tvb2", category.assertStarted(PlayerActivity::class.java).getStringExtra("cc"))
        rows.item(1).findViewById<View>(R.id.seeAllBtn).performClick()
        assertEquals("tvs_intl", category.assertStarted(SeeAllActivity::class.java).getStringExtra("ct"))
        category.tap(R.id.backBtn)
        assertTrue(category.isFinishing)
    }

    @Test
    fun seeAllPagesOnScrollAndStopsAfterAnEmptyPage() {
        val seeAll = open<SeeAllActivity>(Intent(context, SeeAllActivity::class.java)
            .putExtra("ct", "mov").putExtra("tc", 14).putExtra("title", "Movies"))
        val grid = seeAll.findViewById<RecyclerView>(R.id.seeAllListRv)
        // The first page holds 10 items in a two-column grid.
        waitUntil("first page") { grid.adapter?.itemCount == 10 }
        assertEquals(2, (grid.layoutManager as androidx.recyclerview.widget.GridLayoutManager).spanCount)
        grid.item(0).performClick()
        assertEquals("mov01", seeAll.assertStarted(PlayerActivity::class.java).getStringExtra("cc"))
        grid.scrollDown(14)
        // The grid already holds all 14, so this scroll asks for page 3, whose answer is empty.
        grid.scrollBy(0, 400)
        waitUntil("third page asked") { server.requests.last().contains("page=3") }
        idle()
        // After the empty page, no scroll may ask again: the request count and the 14 items stay
        // as they were.
        val asked = server.requests.size
        grid.scrollBy(0, -400)
        grid.scrollBy(0, 400)
        Thread.sleep(300)
        idle()
        assertEquals(asked, server.requests.size)
        assertEquals(14, grid.adapter!!.itemCount)

        // A content type with no items shows the error group instead of a grid.
        val empty = open<SeeAllActivity>(Intent(context, SeeAllActivity::class.java).putExtra("ct", "none"))
        waitUntil("error group") { empty.findViewById<View>(R.id.groupErrorSeeAll).visibility == View.VISIBLE }
    }

    @Test
    fun seeAllOfContinueWatchingHandsThePositionOn() {
        val msisdn = TestSupport.newUser("8801711000202")
        call("flix_postplaytime.php?playposition=20&cc=com2&msisdn=$msisdn&playtime=20")
        val seeAll = open<SeeAllActivity>(Intent(context, SeeAllActivity::class.java).putExtra("ct", "cwt"))
        val grid = seeAll.findViewById<RecyclerView>(R.id.seeAllListRv)
        waitUntil("continue watching") { grid.adapter?.itemCount == 1 }
        // 20 * 100 / 25 = 80 percent, so com2 is expected to be 25 seconds long.
        assertEquals(20 * 100 / 25, grid.item(0).findViewById<ProgressBar>(R.id.cwProgress).progress)
        grid.item(0).performClick()
        val play = seeAll.assertStarted(PlayerActivity::class.java)
        assertEquals("com2", play.getStringExtra("cc"))
        assertEquals(20, play.getIntExtra("playPosition", 0))

        // Its next page comes from the continue-watching list.
        // mov09's posts are counted by the player's test.
        for (cc in (1..13).map { "mov%02d".format(it) } - "mov09") call("flix_postplaytime.php?playposition=20&cc=$cc&msisdn=$msisdn&playtime=20")
        // com2 plus twelve movies make 13 entries: a first page of 10, then 3 more after one
        // scroll.
        val long = open<SeeAllActivity>(Intent(context, SeeAllActivity::class.java).putExtra("ct", "cwt")).findViewById<RecyclerView>(R.id.seeAllListRv)
        waitUntil("first page") { long.adapter?.itemCount == 10 }
        long.scrollDown(13)
    }

    @Test
    fun moviesPageInTheTabAndOnTheirScreenUntilNoMore() {
        val main = open<MainActivity>()
        main.findViewById<BottomNavigationView>(R.id.mainBottomNavView).selectedItemId = R.id.navigation_movie
        idle()
        val tabGrid = main.findViewById<RecyclerView>(R.id.movieListRv)
        waitUntil("movie tab") { tabGrid.adapter?.itemCount == 10 }
        tabGrid.item(3).performClick()
        assertEquals("mov04", main.assertStarted(PlayerActivity::class.java).getStringExtra("cc"))
        tabGrid.scrollDown(14)

        val movies = open<MovieActivity>()
        val grid = movies.findViewById<RecyclerView>(R.id.seeAllListRv)
        waitUntil("movies") { grid.adapter?.itemCount == 10 }
        grid.item(0).performClick()
        assertEquals("mov01", movies.assertStarted(PlayerActivity::class.java).getStringExtra("cc"))
        grid.scrollDown(14)
        grid.scrollBy(0, 400)
        waitUntil("no more") { lastToast() == "No more results." }
    }

    @Test
    fun searchShowsMatchesNoResultOrThePromptAndServesTheSearchIntent() {
        val search = open<SearchActivity>()
        idle()
        val view = findSearchView(search.window.decorView)!!
        val results = search.findViewById<RecyclerView>(R.id.searchListRv)
        // submit is false, so results are expected to come from the text change alone.
        view.setQuery("ferry", false)
        waitUntil("results") { results.adapter?.itemCount == 1 }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.resultLayout).visibility)
        assertEquals("The Last Ferry", results.item(0).text(R.id.titleTv))
        results.item(0).performClick()
        assertEquals("mov02", search.assertStarted(PlayerActivity::class.java).getStringExtra("cc"))

        // A new query pages from its own first page.
        view.setQuery("il", false)
        waitUntil("first page") { results.adapter?.itemCount == 10 }
        results.scrollDown(17)
        view.setQuery("tu", false)
        waitUntil("new first page") { results.adapter?.itemCount == 10 }
        results.scrollDown(16)

        view.setQuery("zzqq", false)
        // A query with no match shows the error group with the no-result text.
        waitUntil("no result") { search.findViewById<View>(R.id.groupError).visibility == View.VISIBLE }
        assertEquals(search.getString(R.string.no_result_found), search.findViewById<TextView>(R.id.errorTv).text)
        // A single letter brings back the prompt group and hides the result layout, with no wait
        // for the server.
        view.setQuery("f", false)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.searchGroup).visibility)
        assertEquals(View.GONE, search.findViewById<View>(R.id.resultLayout).visibility)

        // Opening with ACTION_SEARCH and a SearchManager.QUERY extra runs that query at once.
        val fromIntent = open<SearchActivity>(Intent(Intent.ACTION_SEARCH).setClass(context, SearchActivity::class.java)
            .putExtra(SearchManager.QUERY, "melodies"))
        val found = fromIntent.findViewById<RecyclerView>(R.id.searchListRv)
        waitUntil("intent results") { found.adapter?.itemCount == 1 }
        assertEquals("Rain Melodies", found.item(0).text(R.id.titleTv))
    }

    @Test
    fun myListShowsTheSavedItemsOrItsEmptyGroup() {
        val msisdn = TestSupport.newUser("8801711000203")
        // A new user's list is empty, so the empty group shows.
        val empty = open<MyListActivity>()
        waitUntil("empty group") { empty.findViewById<View>(R.id.groupErrorSeeAll).visibility == View.VISIBLE }
        call("flix_setmylist.php?cc=drm1&msisdn=$msisdn")
        call("flix_setmylist.php?cc=msc2&msisdn=$msisdn")
        val list = open<MyListActivity>()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Both counts are checked so the two rows are laid out before item() reads them.
        waitUntil("saved items") { rows.adapter?.itemCount == 2 && rows.childCount == 2 }
        // msc2, saved second, is listed first, and drm1 second.
        assertEquals("Rain Melodies", rows.item(0).text(R.id.titleTv))
        rows.item(1).performClick()
        assertEquals("drm1", list.assertStarted(PlayerActivity::class.java).getStringExtra("cc"))

        // Back on the screen after paging, the list starts again from its first page.
        for (n in 1..10) call("flix_setmylist.php?cc=mov%02d&msisdn=$msisdn".format(n))
        // Ten more saved items make 12: a page of 10, then 2 after a scroll.
        val paged = Robolectric.buildActivity(MyListActivity::class.java).setup()
        val pagedRows = paged.get().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("first page") { pagedRows.adapter?.itemCount == 10 }
        pagedRows.scrollDown(12)
        // Going through stop and restart must reset the list to its first page, so the count drops
        // back to 10 and paging reaches 12 again.
        paged.pause().stop().restart().start().resume()
        waitUntil("first page again") { pagedRows.adapter?.itemCount == 10 }
        pagedRows.scrollDown(12)
    }

    @Test
    fun myAccountShowsThePackAndTheHistoryOrWhyNot() {
        // Without a signed-in user, the screen only toasts.
        open<MyAccountActivity>()
        assertEquals("You are not logged in", lastToast())

        val msisdn = TestSupport.newUser("8801711000204")
        val none = open<MyAccountActivity>()
        // A user with no subscriptions gets the empty layout.
        waitUntil("empty history") { none.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        // One subscription gives one history row. The pack text set in SessionManager is shown as
        // is, while the row adds " - not charged" and shows the amount after a taka sign.
        call("flix_sub_instant.php?msisdn=$msisdn&subpack=flixw")
        SessionManager(context).setPackText("Weekly pack: 7 days for BDT 20")
        val account = open<MyAccountActivity>()
        val rows = account.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("history") { rows.childCount == 1 }
        assertEquals("Weekly pack: 7 days for BDT 20", account.findViewById<TextView>(R.id.packSubTv).text)
        assertEquals("Weekly pack: 7 days for BDT 20 - not charged", rows.item(0).text(R.id.packTitleTv))
        assertEquals("৳00.00", rows.item(0).text(R.id.packAmountTv))
    }

    @Test
    fun infoPagesShowTheServersTextAndVersionShowsTheDevice() {
        val help = open<InfoActivity>(Intent(context, InfoActivity::class.java).putExtra("type", "help").putExtra("title", "Help"))
        val text = help.findViewById<TextView>(R.id.tv_info)
        // The help text comes from the server.
        waitUntil("help text") { text.text.contains("Browse the rows on Home") }
        assertEquals("Help", help.findViewById<TextView>(R.id.pageTitle).text)

        // The version page is built on the device alone: the version and OS lines appear, and the
        // server's log gains no request.
        val asked = server.requests.size
        val version = open<InfoActivity>(Intent(context, InfoActivity::class.java).putExtra("type", "info").putExtra("title", "Version"))
        assertEquals("Current app version: 1.0", version.findViewById<TextView>(R.id.deviceVersion).text)
        // 35 is the SDK level this Robolectric run is expected to emulate.
        assertEquals("OS API: 35, OS Version: ${android.os.Build.VERSION.RELEASE}", version.findViewById<TextView>(R.id.deviceApi).text)
        assertEquals(asked, server.requests.size)
    }

    @Test
    fun feedbackIsSentWhenLongEnoughAndOnlyForAUser() {
        // A guest is refused before the length of the text is checked.
        val guest = open<FeedBackActivity>()
        guest.findViewById<EditText>(R.id.feedbackET).setText("The app is very good")
        guest.tap(R.id.sendBTN)
        assertEquals("You are not logged in", lastToast())

        val msisdn = TestSupport.newUser("8801711000205")
        val feedback = open<FeedBackActivity>()
        // Nine characters are refused and 22 are accepted, so the minimum lies between them.
        feedback.findViewById<EditText>(R.id.feedbackET).setText("Too short")
        feedback.tap(R.id.sendBTN)
        assertEquals("Message is too short", lastToast())
        feedback.findViewById<EditText>(R.id.feedbackET).setText("Please add more dramas")
        feedback.tap(R.id.sendBTN)
        // The screen closes once the server has answered, and the server stores the text under
        // this user's number.
        waitUntil("thanks") { feedback.isFinishing }
        assertEquals("Thanks for your feedback", lastToast())
        assertEquals(listOf("Please add more dramas"), server.feedback[msisdn])
    }

    @Test
    fun rateUsFallsBackToTheAppsDialogWithoutAStore() {
        val main = open<MainActivity>()
        ShadowDialog.reset()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_rateus, 0)
        waitUntil("fallback dialog") { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.rate_app_title), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        for (button in listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL)) {
            assertEquals(View.VISIBLE, dialog.getButton(button).visibility)
        }
    }

    /**
     * Depth-first search of the view tree; it returns the first SearchView met, or null.
     */
    private fun findSearchView(view: View): SearchView? = view as? SearchView
        ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findSearchView(group.getChildAt(it)) } }

    /**
     * Builds a Content for adapter tests; the id fills the first two arguments, and isfree,
     * position and length are the only ones that vary.
     */
    private fun content(id: String, isfree: String, position: String? = "0", length: Int? = 100) =
        Content(id, id, "mov", 0, null, "5", "cp", "Drama", "Movies", isfree, null, null, length, 0, position, null, null)

    /** Binds one item the way its list would, in a parent of the given activity. */
    private fun <VH : RecyclerView.ViewHolder> RecyclerView.Adapter<VH>.bound(parent: FrameLayout, position: Int): View {
        val holder = createViewHolder(parent, getItemViewType(position))
        bindViewHolder(holder, position)
        return holder.itemView
    }

    @Test
    fun rowTypesSeeAllCountsAndTheSingleBanner() {
        val main = open<MainActivity>()
        // The type string is what decides the view type, and count sets both the count field and
        // the number of items.
        fun row(type: String, count: Int) = Home("c$type", "", "Row $type", "video", type, "$count", "",
            (1..count).map { content("i$it", "1", "50") })
        val rows = listOf(row("4", 1), row("2", 3), row("2", 4), row("1", 2), row("9", 4), row("9", 5))
        val adapter = HomeMainAdapter(main, rows)
        val parent = FrameLayout(main)
        // Types 4, 2 and 1 keep their number, and the unknown type 9 maps to -1.
        assertEquals(listOf(4, 2, 2, 1, -1, -1), rows.indices.map { adapter.getItemViewType(it) })
        // A banner row with one item hides its indicator.
        assertEquals(View.GONE, adapter.bound(parent, 0).findViewById<View>(R.id.indicator).visibility)
        // See all appears only past a per-type threshold: type 2 hides it at 3 items and shows it
        // at 4, and the unknown type hides it at 4 and shows it at 5.
        assertEquals(View.INVISIBLE, adapter.bound(parent, 1).findViewById<View>(R.id.seeAllBtn).visibility)
        assertEquals(View.VISIBLE, adapter.bound(parent, 2).findViewById<View>(R.id.seeAllBtn).visibility)
        assertEquals(View.INVISIBLE, adapter.bound(parent, 4).findViewById<View>(R.id.seeAllBtn).visibility)
        assertEquals(View.VISIBLE, adapter.bound(parent, 5).findViewById<View>(R.id.seeAllBtn).visibility)

        // A holder that showed an empty row shows the full row it is recycled for.
        val recycled = HomeMainAdapter(main, listOf(row("2", 0), row("2", 4), row("1", 0), row("1", 2)))
        // Each holder is bound to an empty row and then to a full one of the same type; the title,
        // the See all button and the item view must all be visible again.
        for ((empty, full) in listOf(0 to 1, 2 to 3)) {
            val holder = recycled.createViewHolder(parent, recycled.getItemViewType(empty))
            recycled.bindViewHolder(holder, empty)
            recycled.bindViewHolder(holder, full)
            for (id in listOf(R.id.itemNameTv, R.id.seeAllBtn)) assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(id).visibility)
            assertEquals(View.VISIBLE, holder.itemView.visibility)
        }
    }

    @Test
    fun freeBadgeFollowsPlayStatusAndIsfreeAndProgressIsPercent() {
        // A see-all screen for ct none only serves as the activity the adapters are bound in.
        val activity = open<SeeAllActivity>(Intent(context, SeeAllActivity::class.java).putExtra("ct", "none"))
        val items = mutableListOf(content("a", "1"), content("b", "0"))
        val session = SessionManager(context)
        // With play status 0, the free badge follows isfree; once play status is 1, it hides even
        // for a free item.
        session.setPlayStatus(0)
        val grid = SeeAlltemAdapter(activity, "1", items)
        val parent = FrameLayout(activity)
        assertEquals(View.VISIBLE, grid.bound(parent, 0).findViewById<View>(R.id.isFreeTv).visibility)
        assertEquals(View.GONE, grid.bound(parent, 1).findViewById<View>(R.id.isFreeTv).visibility)
        session.setPlayStatus(1)
        assertEquals(View.GONE, grid.bound(parent, 0).findViewById<View>(R.id.isFreeTv).visibility)

        val watching = HomeItemAdapter(activity, "2", "video", "wide", listOf(content("c", "1", "1800", 3600)))
        // 1800 of 3600 gives 50 percent.
        assertEquals(50, watching.bound(parent, 0).findViewById<ProgressBar>(R.id.cwProgress).progress)
        val history = MyAccountAdapter(activity, listOf(Subscriptionlog("Weekly", "renewal", "2026-12-01", "20.00")))
        assertEquals("Weekly", history.bound(parent, 0).text(R.id.packTitleTv))
        // The amount string is shown after a taka sign.
        assertEquals("৳20.00", history.bound(parent, 0).text(R.id.packAmountTv))
    }
}
