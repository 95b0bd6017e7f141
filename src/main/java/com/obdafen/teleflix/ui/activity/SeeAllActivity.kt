/*
 * Shows one category of content in a two-column grid, paging more in as the user scrolls. When the
 * "ct" extra is "cwt" it loads the continue-watching list; otherwise it loads category content
 * keyed by ct and tc. onCreate picks which fetch loads page 1, and that fetch builds the adapter,
 * spacing and click handler. The scroll listener then calls performPagination, whose callbacks
 * append pages to the same adapter. The listener and the callbacks share pageNumber, isLoading and
 * previousTotal, and pagination needs myAdpter to have been set by a non-empty first page.
 */
package com.obdafen.teleflix.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdafen.teleflix.R
import com.obdafen.teleflix.adapter.SeeAlltemAdapter
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.response.globalContent.ViewContent
import com.obdafen.teleflix.api.response.homeView.Content
import com.obdafen.teleflix.databinding.ActivitySeeAllBinding
import com.obdafen.teleflix.utils.GridSpacingItemDecoration
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showLogE
import com.obdafen.teleflix.utils.showToast
import retrofit2.Call
import retrofit2.Response

class SeeAllActivity : AppCompatActivity() {
    /**
     * Two spans; the scroll listener reads child count, item count and first visible position from
     * it.
     */
    lateinit var mLayoutManager: GridLayoutManager
    /**
     * Assigned only when the first page comes back non-empty; pagination callbacks append to this
     * instance.
     */
    lateinit var myAdpter: SeeAlltemAdapter
    private var totalItemCount = 0
    private var pastVisibleItem = 0
    private var visibleItemCount = 0
    /**
     * Item count recorded the last time growth was seen; compared against the current count to
     * notice that a requested page has arrived.
     */
    private var previousTotal = 0
    private var isLoading:Boolean = true
    /**
     * One-based page counter, raised before each page request and lowered again when that request
     * fails, so the same page is requested next time.
     */
    private var pageNumber = 1
    private var viewThreesHold = 12

    var binding: ActivitySeeAllBinding? = null
    /**
     * Holds only the latest category-content page, replaced by each response rather than
     * accumulated; the adapter keeps the full list.
     */
    private var listOfSeeAll: MutableList<Content> = ArrayList()
    /**
     * getStringExtra returns null when the extra is absent, replacing this "0"; the category path
     * then hits ct!! and needs the extra to be present.
     */
    var ct: String? = "0"
    /**
     * Read with a default of 0 when the extra is missing.
     */
    var tc: Int? = 0
    var title: String? = ""
    var fragment: Fragment? = null
    private var sessionManager: SessionManager? = null
    var myApi: ApiInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_see_all)
        sessionManager = SessionManager(this)
        myApi = RetrofitClient.getInstance(this).aPi

        binding!!.seeAllListRv.setHasFixedSize(true)
        mLayoutManager = GridLayoutManager(
            this, 2
        )
        binding!!.seeAllListRv.layoutManager = mLayoutManager

        val intent = intent
        if (intent != null) {
            ct = intent.getStringExtra("ct")
            tc = intent.getIntExtra("tc", 0)
            title = intent.getStringExtra("title")
        }

        binding!!.backBtn.setOnClickListener { onBackPressed() }
        binding!!.pageHeaderTitle.text = title
        // Kotlin's String?.equals accepts a null receiver and gives false, so a missing ct falls
        // through to the category fetch.
        if (ct.equals("cwt")) {
            fetchContinueWatchContentFromServer()
        } else {
            fetchContentFromServer()
        }

        // Requests the next page once the scroll comes within viewThreesHold items of the end.
        binding!!.seeAllListRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Snapshot of the grid's counts on every scroll event, used by the threshold test
                // below.
                visibleItemCount = mLayoutManager.childCount
                totalItemCount = mLayoutManager.itemCount
                pastVisibleItem = mLayoutManager.findFirstVisibleItemPosition()

                // Only downward scrolls can trigger a page request.
                if (dy > 0) {
                    // isLoading starts true and is cleared only once the item count grows past
                    // previousTotal. An empty page leaves the count unchanged, so no further page
                    // is requested; a failed page clears it.
                    if (isLoading) {
                        Log.e("tag", "isLoading")
                        if (totalItemCount > previousTotal) {
                            isLoading = false
                            previousTotal = totalItemCount
                        }
                    }
                    // Example: after a first page of 20 items with 8 visible and the first visible
                    // at position 0, 20 - 8 = 12 <= 0 + 12, so page 2 is requested on the first
                    // downward scroll.
                    if (!isLoading && (totalItemCount - visibleItemCount)
                        <= (pastVisibleItem + viewThreesHold)
                    ) {
                        // Raised before the call so the request carries the new page number.
                        pageNumber += 1
                        performPagination()
                        // Set right after enqueueing; Retrofit delivers Android callbacks on the
                        // main thread, so no response can clear it before this line runs.
                        isLoading = true
                        Log.e(
                            "tag",
                            "PAGE => $pageNumber || ROW => ${totalItemCount - visibleItemCount} <= ${pastVisibleItem + viewThreesHold}"
                        )
                    }
                }
            }
        })

    }

    private fun performPagination() {
        Log.e("tag", "inter pagination")
        // Every request is keyed by the phone number stored in the session.
        val mobile = sessionManager!!.getPhone()
        // Continue watching pages come from its own list.
        if (ct.equals("cwt")) {
            // This endpoint takes the page number as a string, while getContentItem takes an Int.
            myApi!!.getContinueWatchList(mobile, pageNumber.toString()).enqueue(object : retrofit2.Callback<List<Content>> {
                override fun onFailure(call: Call<List<Content>>, t: Throwable) {
                    showToast(applicationContext, getString(R.string.connection_eror))
                    pageNumber--
                    isLoading = false
                }

                override fun onResponse(call: Call<List<Content>>, response: Response<List<Content>>) {
                    // An unsuccessful HTTP response goes through onFailure, so it gets the same
                    // toast, rollback and flag reset.
                    if (response.isSuccessful) myAdpter.addNewVideosToList(response.body()!!)
                    else onFailure(call, Exception(response.message()))
                }
            })
            return
        }
        myApi!!.getContentItem(
            mobile, ct!!, tc!!, pageNumber
        ).enqueue(object : retrofit2.Callback<ViewContent> {

            // A failed page is asked again on the next scroll.
            override fun onFailure(call: Call<ViewContent>, t: Throwable) {
                showToast(
                    applicationContext,
                    getString(R.string.connection_eror)
                )
                Log.e("tag", "Error: ${t.message}")
                pageNumber--
                isLoading = false
            }

            override fun onResponse(call: Call<ViewContent>, response: Response<ViewContent>) {
                if (response.isSuccessful) {
                    // contents!! requires the body to carry a contents list; a null body or list
                    // throws here.
                    listOfSeeAll = response.body()!!.contents!!
                    Log.e("tag", "--- size: ${listOfSeeAll.size}")
                    // An empty page appends nothing, so the item count stays the same and
                    // isLoading stays set.
                    if (listOfSeeAll.size > 0) {
                        Log.e("tag", "page: $pageNumber")
                        myAdpter.addNewVideosToList(listOfSeeAll)
                    }
                } else {
                    // Same rollback as onFailure, so the next downward scroll asks for this page
                    // again.
                    pageNumber--
                    isLoading = false
                   showToast(applicationContext, "Something went wrong")
                }
            }
        })
    }

    /**
     * Loads page 1 of category content and, if it has items, sets up the adapter that later pages
     * append to.
     */
    private fun fetchContentFromServer() {
        binding!!.progressBar.visibility = View.VISIBLE
        val mobile = sessionManager!!.getPhone()
        myApi!!.getContentItem(
            mobile, ct!!, tc!!, pageNumber
        ).enqueue(object : retrofit2.Callback<ViewContent> {
            override fun onFailure(call: Call<ViewContent>, t: Throwable) {
                showLogE("seeAll Error: ${t.message}")
                binding!!.progressBar.visibility = View.GONE
                // A network failure on the first page shows the error group with the
                // connection-error text, and no adapter is created.
                binding!!.groupErrorSeeAll.visibility = View.VISIBLE
                binding!!.errorSeeAllTv.text = getString(R.string.connection_eror)
            }

            override fun onResponse(
                call: Call<ViewContent>, response: Response<ViewContent>
            ) {
                if (response.isSuccessful) {
                    binding!!.groupErrorSeeAll.visibility = View.GONE
                    val homeList = response.body()
                    listOfSeeAll = homeList!!.contents!!
                    showLogE("Home Size: ${listOfSeeAll.size}")
                    if (listOfSeeAll.size > 0) {
                        // The category list passes "1" to the adapter where the continue-watching
                        // list passes "2".
                        myAdpter = SeeAlltemAdapter(applicationContext, "1", listOfSeeAll)

                        binding!!.seeAllListRv.adapter = myAdpter

                        binding!!.progressBar.visibility = View.GONE

                        // Adds the spacing decoration only once, so calling the fetch again does
                        // not stack another one; its first argument matches the layout's 2 spans.
                        if (binding!!.seeAllListRv.itemDecorationCount < 1) {
                            val decoration = GridSpacingItemDecoration(
                                2, 30, true
                            )
                            binding!!.seeAllListRv.addItemDecoration(decoration)
                        }

                        myAdpter.setSeeAllClickListener(object : SeeAlltemAdapter.SeeAllItemClickListener {
                            override fun onSeeAllClickListener(position: Int, content: Content) {
                                // Opens the player with the item's content id as "cc" and its
                                // category code as "ct".
                                val newIntent = Intent(applicationContext, PlayerActivity::class.java)
                                newIntent.putExtra("cc", content.contentid)
                                newIntent.putExtra("ct", content.catcode)
                                startActivity(newIntent)
                            }
                        })

                    } else {
                        binding!!.progressBar.visibility = View.GONE
                        // An empty first page shows the error group but leaves its text as set by
                        // the layout, unlike the failure branch.
                        binding!!.groupErrorSeeAll.visibility = View.VISIBLE
                    }
                } else {
                    binding!!.progressBar.visibility = View.GONE
                    showLogE("Error ${response.message()}")
                    // A non-success response only hides the progress bar and shows a toast; the
                    // error group stays hidden.
                    showToast(applicationContext,getString(R.string.try_again))
                }
            }
        })
    }

    /**
     * Loads page 1 of the continue-watching list, whose body is a bare list of Content rather than
     * a wrapper with contents.
     */
    private fun fetchContinueWatchContentFromServer() {
        binding!!.progressBar.visibility = View.VISIBLE
        myApi!!.getContinueWatchList(
            sessionManager!!.getPhone(), pageNumber.toString()
        ).enqueue(object : retrofit2.Callback<List<Content>> {
            override fun onFailure(call: Call<List<Content>>, t: Throwable) {
                showLogE("seeAll Error: ${t.message}")
                binding!!.progressBar.visibility = View.GONE
                binding!!.groupErrorSeeAll.visibility = View.VISIBLE
                binding!!.errorSeeAllTv.text = getString(R.string.connection_eror)
            }

            override fun onResponse(
                call: Call<List<Content>>,
                response: Response<List<Content>>
            ) {
                if (response.isSuccessful) {
                    binding!!.groupErrorSeeAll.visibility = View.GONE
                    val homeList = response.body()

                    // This logs the size of listOfSeeAll, which this path never fills, not the
                    // size of the list just received.
                    showLogE("Home Size: ${listOfSeeAll.size}")
                    if (homeList!!.size > 0) {
                        // toMutableList makes a new mutable list from the response, because the
                        // adapter takes a MutableList and later pages are appended to it.
                        myAdpter = SeeAlltemAdapter(applicationContext, "2", homeList.toMutableList())

                        binding!!.seeAllListRv.adapter = myAdpter

                        binding!!.progressBar.visibility = View.GONE

                        if (binding!!.seeAllListRv.itemDecorationCount < 1) {
                            val decoration = GridSpacingItemDecoration(
                                2,
                                30, true
                            )
                            binding!!.seeAllListRv.addItemDecoration(decoration)
                        }

                        myAdpter.setSeeAllClickListener(object : SeeAlltemAdapter.SeeAllItemClickListener {
                            override fun onSeeAllClickListener(position: Int, content: Content) {
                                val newIntent = Intent(applicationContext, PlayerActivity::class.java)
                                newIntent.putExtra("cc", content.contentid)
                                newIntent.putExtra("ct", content.catcode)
                                // Also passes the saved play position as an Int; playposition!!
                                // needs every continue-watching item to carry a position.
                                newIntent.putExtra("playPosition",content.playposition!!.toInt())
                                startActivity(newIntent)
                            }
                        })

                    } else {
                        binding!!.progressBar.visibility = View.GONE
                        binding!!.groupErrorSeeAll.visibility = View.VISIBLE
                    }
                } else {
                    binding!!.progressBar.visibility = View.GONE
                    showLogE("Error ${response.message()}")
                    // As with category content, a non-success response shows a toast and leaves
                    // the error group hidden.
                    showToast(applicationContext, getString(R.string.try_again))
                }
            }
        })
    }
}
