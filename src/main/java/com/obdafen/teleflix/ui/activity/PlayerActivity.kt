/*
 * Plays one content item with Media3 ExoPlayer and shows its details, an episode picker and a list
 * of related items under the player. onCreate reads the "cc" and "ct" extras. A "ct" containing
 * "newdramaserial" loads the serial's episode list first; any other value loads the item's details
 * and a paged list of similar content. Each details answer from fetchContentFromServer replaces
 * the shared content field and, through playContent, picks the preview or full URL from the free
 * flag and the session's play status. When playback ends the player sends a package-local
 * broadcast, which the receiver registered in onResume handles by reporting watch time and perhaps
 * asking the user to subscribe. Play time is counted in one-second Handler ticks and reported with
 * the position on completion or on back press.
 */
package com.obdafen.teleflix.ui.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.databinding.DataBindingUtil
import androidx.media3.common.AudioAttributes
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obdafen.teleflix.R
import com.obdafen.teleflix.adapter.EpisodeItemAdapter
import com.obdafen.teleflix.adapter.EpisodeSpinnerAdapter
import com.obdafen.teleflix.adapter.SimilarItemAdapter
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.response.contentDetails.ContentDetails
import com.obdafen.teleflix.api.response.contentDetails.DramaSerial
import com.obdafen.teleflix.api.response.dramaSerial.Episodelist
import com.obdafen.teleflix.api.response.globalContent.ViewContent
import com.obdafen.teleflix.api.response.homeView.Content
import com.obdafen.teleflix.databinding.ActivityPlayerBinding
import com.obdafen.teleflix.model.SingleEpisode
import com.obdafen.teleflix.ui.fragment.PopupBottomSheetFragment
import com.obdafen.teleflix.utils.Common
import com.obdafen.teleflix.utils.Constant
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showLogE
import com.obdafen.teleflix.utils.showToast
import java.util.Collections
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Most click handlers and callbacks here dereference content with !!, so they assume a details
 * response has already set it.
 */
class PlayerActivity : AppCompatActivity() {

    lateinit var binding: ActivityPlayerBinding
    /**
     * Created in initializePlayer and released in onDestroy; playContent and setPostPlayTime read
     * it through !!.
     */
    private var player: ExoPlayer? = null
    var myApi: ApiInterface? = null
    var content: ContentDetails? = null
    /**
     * Backing list for the episode spinner adapter. It is cleared and refilled in place so that
     * the one adapter sees each new episode list.
     */
    var episodeFullList: ArrayList<SingleEpisode>? = null
    private var episodeItemAdapter: EpisodeSpinnerAdapter? = null


    /**
     * Set to true by the completion broadcast and to false on back press; setPostPlayTime then
     * reports position 0 instead of the current one.
     */
    private var finish = false
    private var error: Boolean = false
    private var errorPlaytime = 0
    /**
     * Resume position from the "playPosition" extra, converted to milliseconds in onCreate. For
     * example, an extra of 90 gives 90000.
     */
    var playPosition = 0
    private var sessionManager: SessionManager? = null
    /**
     * Toggle state of the preview button: true while the preview URL is playing, so the next click
     * switches to the full video.
     */
    private var isBtnPlay = false
    /**
     * Seconds counted by countPlayTime while the player is playing. It adds up across every item
     * played here and is sent with each play-time report.
     */
    private var playTime: Int = 0
    private var mHandler: Handler? = null
    lateinit var myAdapter: SimilarItemAdapter
    lateinit var mySerialAdapter: EpisodeItemAdapter
    lateinit var mLayoutManager: LinearLayoutManager

    private var previousTotal = 0 // The total number of items in the dataset after the last load

    private var visibleItemCount = 0
    private var totalItemCount = 0
    /**
     * Starts true, so the first downward scroll only records the size of the first page in
     * previousTotal before any further page can be requested.
     */
    private var isLoading = true
    private var pastVisibleItem = 0
    private var pageNumber = 1 // for pagination
    /**
     * A new page is requested once the items left below the visible window number 12 or fewer.
     */
    private var viewThreesHold = 12 // for pagination
    /**
     * Holds the most recent page returned by the server, not the whole list shown.
     */
    private var listOfSeeAll: List<Content> = ArrayList()
    private var listOfEpisode: List<Episodelist> = ArrayList()
    /**
     * For a serial it holds two entries, the episode list and the similar list as whole lists, not
     * their items.
     */
    private val allObjectList: MutableList<Any> = ArrayList()
    /**
     * True when the loaded item is free; it picks which branch of the preview button's click
     * handler runs.
     */
    private var isPreview = true
    /**
     * Position in milliseconds at which full playback resumes. The completion broadcast resets it
     * to 0, and setPostPlayTime overwrites it with the player's current position.
     */
    var videoPlayPosition = 0
    /**
     * Copied from the loaded item's catcode. Play time is only reported when this code does not
     * contain "liv".
     */
    var videoCatCode: String? = ""
    /**
     * Either "play" or "previewPlay". playContent seeks to the saved position only for "play", and
     * postPlayTime picks the endpoint with a case-sensitive contains("play").
     */
    private var playType = "play"
    var currentRating: String? = ""
    /**
     * Content code and category code from the launching intent; ct decides the serial or
     * similar-content path in onCreate.
     */
    var cc: String? = ""
    var ct: String? = ""
    /**
     * Phone number from the session, passed to every API call.
     */
    var msisdn: String? = ""

    private var isMyList = false

    /**
     * Replaced on each countPlayTime call; onDestroy removes whichever one is still pending.
     */
    private lateinit var mRunnable: Runnable
    /**
     * Built in onCreate with the playback-complete action only, and used each time onResume
     * registers the receiver.
     */
    private lateinit var mIntentFilter: IntentFilter

    /**
     * Reacts to the broadcast that the player listener sends at STATE_ENDED; other actions are
     * ignored.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == Constant.mBroadcastPlaybackComplete) {
                try {
                    // With finish set, setPostPlayTime reports position 0, marking the item as
                    // watched to the end.
                    finish = true
                    // Clears the resume point so that the next playContent of a full video starts
                    // from the beginning.
                    videoPlayPosition = 0
                    // Reports only for categories whose code lacks "liv" and after at least 5
                    // counted seconds. With playTime 4, nothing is sent.
                    if (!videoCatCode!!.contains("liv") && playTime >= 5) {
                        setPostPlayTime()
                    }
                    // Offers the subscription sheet when the session's concurrent value is not 1
                    // and the item is not free (freecontent null or anything but 1).
                    if (sessionManager!!.getConcurrentValue() != 1 && (content!!.freecontent == null
                                || content!!.freecontent!! != 1)
                    ) {
                        setMessageBottomSheet("Subscribe to watch full video", Constant.SUBSCRIPTION)
                    }
                } catch (ex: Exception) {
                    Log.d("Erorinonreceivedownload", ex.toString())
                }
            }
        }
    }

    /**
     * Network requests are enqueued here, and their callbacks reach the main thread only after
     * onCreate returns, so the player created below already exists when they call playContent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_player)
        sessionManager = SessionManager(this)
        // finish() only schedules the close, so the rest of onCreate still runs after AuthActivity
        // is started.
        if (!sessionManager!!.isLoggedIn()) {
            val intent = Intent(this, AuthActivity::class.java)
            intent.putExtra("type", "login")
            startActivity(intent)
            finish()
        }

        myApi = RetrofitClient.getInstance(this).getAPi()
        // Fresh list that the spinner adapter will wrap once the first details answer has
        // episodes.
        episodeFullList = ArrayList<SingleEpisode>()

        binding.recyclerViewSI.setHasFixedSize(true)
        mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerViewSI.setLayoutManager(mLayoutManager)

        val intent = intent
        if (intent != null) {
            cc = intent.getStringExtra("cc")
            ct = intent.getStringExtra("ct")
            // The extra is in seconds; a value of 75 becomes 75000 ms.
            playPosition = intent.getIntExtra("playPosition", 0) * 1000
        }
        // Copied so that videoPlayPosition can be reset or overwritten while playPosition keeps
        // the value from the intent.
        videoPlayPosition = playPosition
        msisdn = sessionManager!!.getPhone()
        mIntentFilter = IntentFilter()
        mIntentFilter.addAction(Constant.mBroadcastPlaybackComplete)

        // ct must be present, since !! throws otherwise. The serial path loads the episode list
        // first and adds no pagination listener; the other path fetches details and similar items
        // in parallel.
        if (ct!!.contains("newdramaserial")) {
            fetchSerialFromServer(cc)
            binding.similarContentTv.setText("All Episode")
        } else {
            fetchContentFromServer(cc)
            fetchSimilarContentFromServer(ct)
            setPagination()
        }
        // The wiring calls below only attach listeners; the play button acts on content once a
        // details response has set it.
        initializePlayer()
        setAddMyList()
        sendComment()
        setShare()
        playPreview()
        loginCheck()
        episodeItemClick()
        // The requested screen orientation serves as the fullscreen state, so one button both
        // enters and leaves fullscreen.
        findViewById<ImageView>(R.id.fullscreen).setOnClickListener { setFullscreen(!isFullscreen()) }
    }

    /**
     * The player takes audio focus (the true argument) and pauses when audio output becomes noisy,
     * such as headphones being unplugged.
     */
    private fun initializePlayer() {
        player = ExoPlayer.Builder(this)
                .setAudioAttributes(AudioAttributes.DEFAULT, true)
                .setHandleAudioBecomingNoisy(true)
                .build()
        binding.andExoPlayerView.setPlayer(player)
        player!!.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    // setPackage limits delivery to this app, where the receiver registered in
                    // onResume turns the end of playback into a play-time report.
                    sendBroadcast(Intent(Constant.mBroadcastPlaybackComplete).setPackage(packageName))
                }
            }
        })
    }

    /**
     * Each spinner line is a ';'-separated string, and the second field is the content code to
     * load. A line "Ep 2;X12" loads X12. A line without ';' makes mySplit[1] throw
     * IndexOutOfBoundsException.
     */
    private fun episodeItemClick() {
        binding.allEpisodesSP.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val item = parent.getItemAtPosition(position) as SingleEpisode
                val episodeTitle: String = item.episodeTitle!!
                // The "View All Episodes" line acts as a label and loads nothing.
                if (!episodeTitle.contains("View All Episodes")) {
                    val mySplit = episodeTitle.split(";".toRegex()).toTypedArray()
                    val contentCode = mySplit[1]
                    fetchContentFromServer(contentCode)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                Log.e("spinner_region", "nothing selected")
            }
        }
    }

    /**
     * The progress bar is hidden and the content layout shown whether or not the request
     * succeeded. On success the first episode's mediaid is loaded as the item to play.
     */
    private fun fetchSerialFromServer(cc: String?) {
        myApi!!.getDramaSerial(msisdn!!, cc!!).enqueue(object : Callback<DramaSerial?> {
            override fun onResponse(call: Call<DramaSerial?>, response: Response<DramaSerial?>) {
                binding.progressBarMain.setVisibility(View.GONE)
                binding.contentLayoutRL.setVisibility(View.VISIBLE)
                if (response.isSuccessful) {
                    val serial = response.body()!!
                    listOfEpisode = serial.episodelist!!
                    val mediaid = listOfEpisode[0].mediaid
                    fetchContentFromServer(mediaid)
                    // Cleared first so that a repeated call does not stack old lists.
                    allObjectList.clear()
                    allObjectList.add(serial.episodelist!!)
                    allObjectList.add(serial.similar!!)
                    // The episode list replaces the similar-items list in the same RecyclerView,
                    // so this path shows episodes instead of related content.
                    mySerialAdapter = EpisodeItemAdapter(baseContext, serial.episodelist)
                    binding.recyclerViewSI.setAdapter(mySerialAdapter)
                    mySerialAdapter.setItemClickListener(SerialItemClickListener(this@PlayerActivity))
                } else {
                    applicationContext.showToast("Try again later")
                }
            }

            override fun onFailure(call: Call<DramaSerial?>, t: Throwable) {
                ("seeAll Error: " + t.message).showLogE()
                binding.progressBarMain.setVisibility(View.GONE)
                applicationContext.showToast("Try again later")
            }
        })
    }

    /**
     * Infinite scroll for the similar list. Each downward scroll compares the items left below the
     * window with viewThreesHold, and isLoading blocks new requests until the list has grown past
     * previousTotal.
     */
    fun setPagination() {
        binding.recyclerViewSI.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                visibleItemCount = mLayoutManager.getChildCount()
                totalItemCount = mLayoutManager.getItemCount()
                pastVisibleItem = mLayoutManager.findFirstVisibleItemPosition()
                // Only scrolling down can trigger a load; upward scrolls only refresh the
                // counters.
                if (dy > 0) //check for scroll down
                {
                    if (isLoading) {
                        Log.e("tag", "isLoading")
                        // A larger item count means the last requested page has arrived, so
                        // loading may start again.
                        if (totalItemCount > previousTotal) {
                            isLoading = false
                            previousTotal = totalItemCount
                        }
                    }
                    // Example: 20 items, 5 visible, first visible at 4 gives 15 <= 16, so page 2
                    // is requested. An empty or failed page leaves isLoading true and the total
                    // unchanged, so no later page is requested.
                    if (!isLoading && totalItemCount
                            - visibleItemCount
                            <= pastVisibleItem + viewThreesHold
                    ) {
                        //Do pagination.. i.e. fetch new data
                        pageNumber++
                        performPagination()
                        isLoading = true
                        Log.e("tag", "PAGE => " + pageNumber + " || ROW => " + (totalItemCount - visibleItemCount) + " <= " + (pastVisibleItem + viewThreesHold))
                    }
                }
            }
        })
    }

    /**
     * Only checks connectivity and shows a toast when offline; it does not look at the login
     * state.
     */
    private fun loginCheck() {
        if (!Common.isNetworkAvailable(this)) {
            val message = getString(R.string.connect_net)
            showToast(message)
        }
    }

    /**
     * The button label names the next action: "Full Video" while the preview plays, "Preview"
     * while the full video plays. Free items switch freely; paid items need play status 1, and
     * anything else opens SubscriptionActivity.
     */
    private fun playPreview() {
        binding.previewLayout.setOnClickListener(View.OnClickListener {
            // Free item: both URLs are played without a token.
            if (isPreview) {
                /*Preview*/
                if (!isBtnPlay) {
                    playType = "previewPlay"
                    playContent(content!!.urlpreview)
                    binding.previewIV.setImageResource(R.drawable.ic_baseline_play_arrow)
                    binding.playTv.setText("Full Video")
                    isBtnPlay = true
                } else {
                    playType = "play"
                    playContent(content!!.url)
                    binding.previewIV.setImageResource(R.drawable.ic_baseline_remove_red_eye_24)
                    binding.playTv.setText("Preview")
                    isBtnPlay = false
                }
            } else {
                // Set before the status check, so the label reads "Full Video" even when the user
                // is sent to subscribe.
                binding.previewIV.setImageResource(R.drawable.ic_baseline_play_arrow)
                binding.playTv.setText("Full Video")
                if (sessionManager!!.getPlayStatus() == 1) {
                    if (!isBtnPlay) {
                        playType = "previewPlay"
                        playContent(content!!.urlpreview)
                        binding.previewIV.setImageResource(R.drawable.ic_baseline_play_arrow)
                        binding.playTv.setText("Full Video")
                        isBtnPlay = true
                    } else {
                        playType = "play"
                        // The paid full URL carries the session's login token as a query
                        // parameter, as in fetchContentFromServer.
                        playContent(content!!.url + "?token=" + sessionManager!!.getLoginToken())
                        binding.previewIV.setImageResource(R.drawable.ic_baseline_remove_red_eye_24)
                        binding.playTv.setText("Preview")
                        isBtnPlay = false
                    }
                } else {
                    // The view's player is the same ExoPlayer set in initializePlayer.
                    binding.andExoPlayerView.player!!.pause()
                    startActivity(Intent(applicationContext, SubscriptionActivity::class.java))
                }
            }
        })
    }

    /**
     * Appends page pageNumber of category ct to the existing similar-items adapter, which
     * fetchSimilarContentFromServer must have created. pageNumber is already incremented by the
     * scroll listener.
     */
    private fun performPagination() {
        Log.e("tag", "inter pagination")
        myApi!!.getContentItem(msisdn!!, ct!!, 0, pageNumber).enqueue(object : Callback<ViewContent?> {
            override fun onFailure(call: Call<ViewContent?>, t: Throwable) {
                applicationContext.showToast("Something went wrong")
                Log.e("tag", "Error: " + t.message)
            }

            override fun onResponse(call: Call<ViewContent?>, response: Response<ViewContent?>) {
                if (response.isSuccessful) {
                    // A successful body without contents throws here, inside the callback.
                    listOfSeeAll = response.body()?.contents!!
                    Log.e("tag", "--- size: " + listOfSeeAll.size)
                    if (listOfSeeAll.size > 0) {
                        Log.e("tag", "page: " + pageNumber)
                        myAdapter.addNewVideosToList(listOfSeeAll)
                    } else {
                        applicationContext.showToast("No more results.")
                    }
                } else {
                    applicationContext.showToast("Something went wrong")
                }
            }
        })
    }

    /**
     * Loads the first page of a category and shows it as a new shuffled adapter, leaving out the
     * item currently open.
     */
    fun fetchSimilarContentFromServer(catCode: String?) {
        myApi!!.getContentItem(msisdn!!, catCode!!, 0, pageNumber).enqueue(object : Callback<ViewContent?> {
            override fun onResponse(call: Call<ViewContent?>, response: Response<ViewContent?>) {
                if (response.isSuccessful) {
                    val videoContent = response.body()
                    listOfSeeAll = videoContent?.contents!!
                    val list = ArrayList<Content>()
                    for (temp in listOfSeeAll) {
                        // The case-sensitive comparison with cc drops the item being watched from
                        // its own similar list.
                        if (!temp.contentid.equals(cc, false)) {
                            list.add(temp)
                        }
                    }
                    // The logged size counts the page before filtering.
                    val size = response.body()!!.contents!!.size
                    ("Home Size: $size").showLogE()
                    // Only this first page is shuffled; pages added later by performPagination
                    // keep server order.
                    Collections.shuffle(list)
                    myAdapter = SimilarItemAdapter(baseContext, list)
                    binding.recyclerViewSI.setAdapter(myAdapter)
                    myAdapter.setItemClickListener(SimilarItemClickListener(this@PlayerActivity))
                } else {
                    ("Error " + response.message()).showLogE()
                    applicationContext.showToast(getString(R.string.try_again))
                }
            }

            override fun onFailure(call: Call<ViewContent?>, t: Throwable) {
                ("seeAll Error: " + t.message).showLogE()
                binding.progressBarMain.setVisibility(View.GONE)
                applicationContext.showToast("Try again later")
            }
        })
    }

    /**
     * Loads one item's details, updates the shared content, the header views and the episode
     * spinner, then starts playback. It is called from onCreate, the serial loader and the
     * spinner, and each call replaces what is playing.
     */
    fun fetchContentFromServer(contentId: String?) {
        binding.progressBarMain.setVisibility(View.VISIBLE)
        binding.contentLayoutRL.setVisibility(View.VISIBLE)
        myApi!!.getCententDetails(contentId!!, msisdn!!, sessionManager!!.getLoginToken()).enqueue(object : Callback<List<ContentDetails?>?> {
            override fun onResponse(call: Call<List<ContentDetails?>?>, response: Response<List<ContentDetails?>?>) {
                if (response.isSuccessful) {
                    binding.progressBarMain.setVisibility(View.GONE)
                    val contentList = response.body()
                    // An empty list hides the progress bar and changes nothing else.
                    if (contentList!!.size > 0) {
                        // Another item than the one loaded starts from its beginning.
                        if (content != null && content!!.id != contentList[0]!!.id) videoPlayPosition = 0
                        content = contentList[0]
                        // videoCatCode and currentRating follow the current item and feed the
                        // play-time checks.
                        videoCatCode = content!!.catcode
                        currentRating = content!!.rating
                        ("cat code: " + content!!.catcode).showLogE()
                        setView(content)
                        val playStatus = sessionManager!!.getPlayStatus()
                        val fullUrl = content!!.url
                        val epis = content!!.episodelist
                        // A null or empty episodelist hides the spinner altogether.
                        if (epis == null || epis.isEmpty()) {
                            binding.allEpisodesSP.setVisibility(View.GONE)
                        } else {
                            // episodelist is newline-separated, one SingleEpisode per line.
                            // episodeFullList holds the lines of this answer alone.
                            episodeFullList!!.clear()
                            // Example: "A;1\nB;2" gives two SingleEpisode entries with an empty
                            // second argument.
                            val episodeStrArray = epis.split("\n".toRegex()).toTypedArray()
                            for (eps in episodeStrArray) {
                                val episode = SingleEpisode(eps, "")
                                episodeFullList!!.add(episode)
                            }
                            // The adapter is set once: a new one selects its first line again,
                            // which would load that episode over the one just chosen.
                            if (episodeItemAdapter == null) {
                                episodeItemAdapter = EpisodeSpinnerAdapter(applicationContext, episodeFullList!!)
                                binding.allEpisodesSP.setAdapter(episodeItemAdapter)
                            } else episodeItemAdapter!!.notifyDataSetChanged()
                            binding.allEpisodesSP.setVisibility(View.VISIBLE)
                        }
                        // freecontent 1 means free; null or any other value takes this paid
                        // branch. Play status 1 plays the full URL with the token, and any other
                        // status plays the preview.
                        if (content!!.freecontent == null || content!!.freecontent != 1) {
                            binding.previewIV.setImageResource(R.drawable.ic_baseline_play_arrow)
                            binding.playTv.setText("Full Video")
                            // isPreview false makes the preview button check the play status
                            // before switching.
                            isPreview = false
                            if (playStatus == 1) {
                                playType = "play"
                                binding.previewIV.setImageResource(R.drawable.ic_baseline_remove_red_eye_24)
                                binding.playTv.setText("Preview")
                                playContent(fullUrl + "?token=" + sessionManager!!.getLoginToken())
                            } else {
                                playType = "previewPlay"
                                playContent(content!!.urlpreview)
                            }
                            binding.contentLayoutRL.setVisibility(View.VISIBLE)
                        } else {
                            // Free items play the full URL without a token, and the button offers
                            // the preview.
                            playType = "play"
                            playContent(fullUrl)
                            binding.previewIV.setImageResource(R.drawable.ic_baseline_remove_red_eye_24)
                            binding.playTv.setText("Preview")
                            isPreview = true
                        }
                    }
                } else {
                    binding.progressBarMain.setVisibility(View.GONE)
                    ("Error " + response.message()).showLogE()
                    applicationContext.showToast(getString(R.string.try_again))
                }
            }

            override fun onFailure(call: Call<List<ContentDetails?>?>, t: Throwable) {
                ("seeAll Error: " + t.message).showLogE()
                binding.progressBarMain.setVisibility(View.GONE)
                applicationContext.showToast("Try again later")
            }
        })
    }

    /**
     * Fills the header from one item. Each empty text field hides its view, and a null field
     * throws through !!. The mylist flag (1 = saved) sets isMyList, which the my-list button
     * reads.
     */
    private fun setView(content: ContentDetails?) {
        // Loaded with the application context, so the request is not tied to this activity's
        // lifecycle.
        Glide.with(applicationContext).load(content!!.imageLocation).into(binding.roundedIV)
        if (content!!.name!!.isEmpty()) {
            binding.videoTitele.setText("Unknown Video")
        } else {
            binding.videoTitele.setSelected(true)
            binding.videoTitele.setText(content!!.name)
        }
        if (content!!.genre!!.isEmpty()) {
            binding.contentType.setVisibility(View.GONE)
        } else {
            binding.contentType.setText(content!!.genre)
        }
        if (content!!.length2!!.isEmpty()) {
            binding.duration.setVisibility(View.GONE)
        } else {
            binding.duration.setText(content!!.length2)
        }
        if (content!!.cp!!.isEmpty()) {
            binding.productionHouse.setVisibility(View.GONE)
        } else {
            binding.productionHouse.setText(content!!.cp)
        }
        if (content!!.info!!.isEmpty()) {
            binding.info.setVisibility(View.GONE)
        } else {
            binding.info.setText(content!!.info)
        }
        // A null mylist throws here, and isMyList then keeps its earlier value.
        val listStatus = content!!.mylist!!
        if (listStatus == 1) {
            binding.mylistIV.setImageResource(R.drawable.ic_baseline_done)
            isMyList = true
        } else {
            binding.mylistIV.setImageResource(R.drawable.ic_baseline_add)
            isMyList = false
        }
    }

    /**
     * Shares the item's name and sharable value through Common.shareUrl; nothing happens while the
     * name is null.
     */
    private fun setShare() {
        binding.shareLayout.setOnClickListener(View.OnClickListener { v ->
            val title = content!!.name
            val sharable = content!!.sharable
            if (title != null) Common.shareUrl(this, title, sharable!!)
        })
    }

    /**
     * Builds a new dialog on each click. Touches outside do not close it, so it closes only
     * through cancel or a finished send.
     */
    private fun sendComment() {
        binding.commentLayout.setOnClickListener(View.OnClickListener { v ->
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.comment_layout)
            dialog.setCanceledOnTouchOutside(false)
            val send = dialog.findViewById<TextView>(R.id.sendTV)
            val cancel = dialog.findViewById<TextView>(R.id.cancelTv)
            send.setOnClickListener { v -> postComment(dialog) }
            cancel.setOnClickListener { v -> dialog.dismiss() }
            dialog.show()
        })
    }

    /**
     * An empty comment only shows a toast and leaves the dialog open. Otherwise the progress bar
     * is shown, and every branch below hides it again.
     */
    private fun postComment(dialog: Dialog) {
        val text = dialog.findViewById<TextView>(R.id.commentTextET)!!
        val comment = text.text.toString()
        if (comment.isEmpty()) {
            showToast("Please type something to send!")
        } else {
            binding.progressBarMain.setVisibility(View.VISIBLE)
            if (Common.isNetworkAvailable(this)) {
                // The session phone is checked, but the request sends msisdn, read once in
                // onCreate.
                if (sessionManager!!.getPhone().isNotEmpty()) {
                    myApi!!.addComment(content!!.id!!, msisdn!!, comment).enqueue(object : Callback<Any?> {
                        override fun onFailure(call: Call<Any?>, t: Throwable) {
                            applicationContext.showToast("Try again later")
                            binding.progressBarMain.setVisibility(View.GONE)
                            dialog.dismiss()
                        }

                        override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                            binding.progressBarMain.setVisibility(View.GONE)
                            applicationContext.showToast(" Send successfully")
                            dialog.dismiss()
                        }
                    })
                } else {
                    applicationContext.showToast("Please Login First")
                    binding.progressBarMain.setVisibility(View.GONE)
                }
            } else {
                applicationContext.showToast("No internet connection")
                binding.progressBarMain.setVisibility(View.GONE)
            }
        }
    }

    /**
     * The progress bar is shown while the listener is set up; the next details response hides it.
     * Each click goes to add or remove by the current isMyList.
     */
    private fun setAddMyList() {
        binding.progressBarMain.setVisibility(View.VISIBLE)
        binding.myListLayout.setOnClickListener(View.OnClickListener { v ->
            if (!isMyList) {
                addToMyList()
            } else {
                removeFromMyList()
            }
        })
    }

    /**
     * On failure the icon returns to the saved mark and isMyList stays true. Only a response flips
     * the state to not saved.
     */
    private fun removeFromMyList() {
        try {
            if (Common.isNetworkAvailable(this)) {
                if (sessionManager!!.getPhone().isNotEmpty()) {
                    myApi!!.removeFromMyList(content!!.id!!, msisdn!!).enqueue(object : Callback<Any?> {
                        override fun onFailure(call: Call<Any?>, t: Throwable) {
                            applicationContext.showToast("Try again later")
                            binding.mylistIV.setImageResource(R.drawable.ic_baseline_done)
                            binding.progressBarMain.setVisibility(View.GONE)
                        }

                        override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                            binding.mylistIV.setImageResource(R.drawable.ic_baseline_add)
                            binding.progressBarMain.setVisibility(View.GONE)
                            isMyList = false
                            applicationContext.showToast("Successfully Removed")
                        }
                    })
                } else {
                    applicationContext.showToast("Please Login First")
                }
            } else {
                // Offline and missing-phone cases only show a toast and leave the icon and state
                // unchanged.
                applicationContext.showToast("No internet connection")
            }
        } catch (ex: Exception) {
            Log.e("remove to list", ex.toString())
        }
    }

    /**
     * Mirror of removeFromMyList: a response marks the item saved, and a failure restores the add
     * icon with isMyList still false.
     */
    private fun addToMyList() {
        try {
            if (Common.isNetworkAvailable(this)) {
                if (sessionManager!!.getPhone().isNotEmpty()) {
                    myApi!!.addMyList(content!!.id!!, msisdn!!).enqueue(object : Callback<Any?> {
                        override fun onFailure(call: Call<Any?>, t: Throwable) {
                            applicationContext.showToast("Try again later")
                            binding.mylistIV.setImageResource(R.drawable.ic_baseline_add)
                            binding.progressBarMain.setVisibility(View.GONE)
                        }

                        override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                            binding.mylistIV.setImageResource(R.drawable.ic_baseline_done)
                            binding.progressBarMain.setVisibility(View.GONE)
                            isMyList = true
                            applicationContext.showToast("Successfully added")
                        }
                    })
                } else {
                    applicationContext.showToast("Please Login First")
                }
            } else {
                applicationContext.showToast("No internet connection")
            }
        } catch (ex: Exception) {
            Log.e("add to list", ex.toString())
        }
    }
    /**
     * Replaces whatever is loaded. Preview always starts at 0. Full playback ("play") then jumps
     * to videoPlayPosition, which is in milliseconds (the "playPosition" extra, in seconds, x 1000).
     */
    fun playContent(url: String?) {
        try {
            // A null URL throws here; the exception is logged below, and the item loaded before
            // stays in the player.
            val mediaItem = MediaItem.fromUri(url!!)
            player!!.setMediaItem(mediaItem)
            player!!.prepare()
            player!!.seekTo(0)
            player!!.play()
            // Example: videoPlayPosition 75000 with playType "play" starts at 1:15; with
            // "previewPlay" playback stays at 0.
            if (videoPlayPosition != 0 && playType == "play") {
                player!!.seekTo(videoPlayPosition.toLong())
            }
            // Replaces the one-second tick chain. playTime itself is never reset here and keeps
            // accumulating.
            countPlayTime()
        } catch (e: Exception) {
            Log.d("player ", e.toString())
        }
    }

    /**
     * Each tick adds one second and schedules the next only while the player is playing. The first
     * tick that finds it paused or buffering ends the chain, and only the next playContent starts
     * a new one.
     */
    private fun countPlayTime() {
        // A tick still pending from an earlier playContent is dropped, so one chain counts.
        if (mHandler != null) mHandler!!.removeCallbacks(mRunnable)
        mRunnable = Runnable {
            if (player != null) {
                if (player!!.isPlaying) {
                    playTime += 1
                    countPlayTime()
                    Log.d("PlayTime-----", "$playTime sec")
                }
            }
        }
        // The no-argument Handler uses the calling thread's looper, the main thread here, so the
        // ticks run on the UI thread.
        mHandler = Handler()
        mHandler!!.postDelayed(mRunnable, 1000)
    }

    /**
     * The bundle carries the message under "infoText" and the action type under "type".
     */
    private fun setMessageBottomSheet(infoText: String, type: String) {
        val bottomSheetFragment = PopupBottomSheetFragment()
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
        val bundle = Bundle()
        bundle.putString("infoText", infoText)
        bundle.putString("type", type)
        bottomSheetFragment.arguments = bundle
    }

    /**
     * Stores the player's position in milliseconds into videoPlayPosition, then reports unless
     * msisdn is null or empty. Example: at 125400 ms and not finished, postPlayTime(125400) sends
     * 125 seconds.
     */
    private fun setPostPlayTime() {
        videoPlayPosition = player!!.currentPosition.toInt()
        if (!msisdn.isNullOrEmpty()) {
            if (finish) { /*Status 'True' only when the player is complete */
                postPlayTime(0)
            } else if (error) {
                postPlayTime(errorPlaytime)
            } else {
                postPlayTime(videoPlayPosition)
            }
        }
    }

    /**
     * Integer division truncates to whole seconds. "previewPlay" does not contain lowercase
     * "play", so preview sessions go to postPrevTime with Int values, and full plays go to
     * postPlayTime with strings.
     */
    private fun postPlayTime(videoPlayPosition: Int) {
        val timeInSec = videoPlayPosition / 1000
        try {
            val contentId = content!!.id!!
            if (playType.contains("play")) {
                myApi!!.postPlayTime(timeInSec.toString(), contentId, sessionManager!!.getPhone(), playTime.toString()).enqueue(PostPlayTimeCallback())
            } else {
                myApi!!.postPrevTime(timeInSec, contentId, sessionManager!!.getPhone(), playTime).enqueue(PostPrevTimeCallback())
            }
        } catch (ex: Exception) {
            Log.d("TAG", "Error Occured")
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume, so a completion broadcast sent
     * while paused is not handled.
     */
    override fun onPause() {
        unregisterReceiver(mReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        loginCheck()
        // Every return to the activity leaves playback paused until the user resumes it or a later
        // playContent starts it.
        player!!.pause()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver; older
            // versions take the plain call.
            registerReceiver(mReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mReceiver, mIntentFilter)
        }
    }

    /**
     * Releases the player and drops any pending tick, so no tick runs after the activity is gone.
     */
    override fun onDestroy() {
        if (player != null) {
            player!!.pause()
            player!!.release()
        }
        if (mHandler != null) {
            mHandler!!.removeCallbacks(mRunnable)
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Clearing finish makes the report carry the current position instead of 0.
        finish = false
        // Same filter as the completion receiver. The report is also sent when back only leaves
        // fullscreen.
        if (!videoCatCode!!.contains("liv") && playTime >= 5) {
            setPostPlayTime()
        }
        // In fullscreen, back returns to portrait and keeps the activity open.
        if (isFullscreen()) {
            setFullscreen(!isFullscreen())
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Landscape as the requested orientation is taken to mean fullscreen; turning the device alone
     * does not change it.
     */
    private fun isFullscreen(): Boolean {
        return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    // enter or leave fullscreen
    private fun setFullscreen(isFullscreen: Boolean) {
        val fullScreenbutton = this.findViewById<ImageView>(R.id.fullscreen)
        if (isFullscreen) {
            makeFullScreen(fullScreenbutton, binding.andExoPlayerView)
        } else {
            fullScreenbutton.setImageResource(R.drawable.baseline_fullscreen_24)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            val windowInsetsController = WindowInsetsControllerCompat(window,
                    window.decorView)
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
            binding.andExoPlayerView.layoutParams.height = resources.getDimensionPixelSize(R.dimen._180sdp)
            binding.andExoPlayerView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Forces landscape, hides the system bars (a swipe shows them for a moment) and stretches the
     * player view over the whole window.
     */
    private fun makeFullScreen(fullScreenbutton: ImageView, playerView: PlayerView) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        fullScreenbutton.setImageResource(R.drawable.baseline_fullscreen_exit_24)
        val windowInsetsController = WindowInsetsControllerCompat(window,
                window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        val params = playerView.layoutParams
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        playerView.layoutParams = params
    }
}
