/*
 * Shows a two-column grid of content requested from the server with the code "mov", loading page
 * one on creation and appending later pages as the user scrolls down. onCreate sets up the grid
 * and, only when a network is available, calls fetchContentFromServer and attaches a scroll
 * listener that calls performPagination once the last rows come near. The first page builds the
 * adapter and its click handler, and later pages are appended to that same adapter. pageNumber and
 * isLoading are shared between the scroll listener and the pagination callbacks, which step the
 * page back when a request fails.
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
import com.obdafen.teleflix.adapter.MovieItemAdapter
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.response.globalContent.ViewContent
import com.obdafen.teleflix.api.response.homeView.Content
import com.obdafen.teleflix.databinding.ActivityMovieBinding
import com.obdafen.teleflix.utils.Common
import com.obdafen.teleflix.utils.GridSpacingItemDecoration
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showLogE
import com.obdafen.teleflix.utils.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MovieActivity : AppCompatActivity() {

    var myApi: ApiInterface?=null
    var fragment: Fragment?=null
    private var sessionManager: SessionManager? = null

    /**
     * Scroll counters refreshed on every downward scroll; previousTotal keeps the item count at
     * which the last page was accepted.
     */
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pastVisibleItem = 0
    private var previousTotal = 0
    private var isLoading = true
    private var pageNumber = 1
    /**
     * How many items may remain below the visible ones before the next page is requested.
     */
    private var viewThreesHold = 12

     /**
      * Assigned only when the first page returns items, and reused for every later page.
      */
     lateinit var myAdpter: MovieItemAdapter
    lateinit var mLayoutManager: GridLayoutManager

    var binding: ActivityMovieBinding? = null
    /**
     * Holds only the most recent page, replaced by each response rather than accumulated.
     */
    private var listOfMovie : List<Content> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<ActivityMovieBinding>(this, R.layout.activity_movie)

        // Stays hidden unless the first page comes back empty.
        binding!!.emptyTextTv.visibility = View.GONE
        binding!!.pageHeaderTitle.text="Movie"

        binding!!.seeAllListRv.setHasFixedSize(true)
        // Two columns, matching the span count given to the spacing decoration.
        mLayoutManager = GridLayoutManager(this, 2)
        binding!!.seeAllListRv.layoutManager = mLayoutManager



        myApi = RetrofitClient.getInstance(this).aPi
        sessionManager = SessionManager(this)

        // Without a network neither the first page nor the scroll listener is set up, so the
        // screen shows only a toast.
        if (Common.isNetworkAvailable(this)) {

            fetchContentFromServer()
            binding!!.seeAllListRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisibleItem = mLayoutManager.findFirstVisibleItemPosition()

                    // Only downward scrolls (positive dy) can request another page.
                    if (dy > 0) {

                        // isLoading starts true and stays true until the adapter's item count
                        // grows past previousTotal, i.e. the requested page has been added. If a
                        // page adds no items, the count never grows and no further page is
                        // requested; a failed page clears it.
                        if (isLoading) {
                            Log.e("tag", "isLoading")
                            if (totalItemCount > previousTotal) {
                                isLoading = false
                                previousTotal = totalItemCount
                            }
                        }
                        // Example with 40 items loaded and 8 on screen: 40 - 8 = 32, so a page is
                        // requested once the first visible position reaches 20, because 32 <= 20 +
                        // 12.
                        if (!isLoading && totalItemCount - visibleItemCount

                            <= pastVisibleItem + viewThreesHold
                        ) {
                            // End has been reached
                            pageNumber++
                            performPagination()
                            // Set after the call is only enqueued and before its callback runs on
                            // the main thread, so a later failure can still clear it.
                            isLoading = true
                            Log.e("tag", "PAGE => ${pageNumber} || ROW => ${totalItemCount - visibleItemCount} <= ${pastVisibleItem + viewThreesHold}")
                        }
                    }
                }
            })
        } else {
            binding!!.progressBarMain.visibility = View.GONE
            showToast(applicationContext,"No internet connection")
        }


        binding!!.backBtnmov.setOnClickListener {
            onBackPressed()
        }


    }

    private fun performPagination() {
        Log.e("tag", "inter pagination")

        // Same request as the first page; only pageNumber differs, while the phone from the
        // session, "mov" and 0 are passed unchanged.
        myApi!!.getContentItem(sessionManager!!.getPhone(), "mov", 0, pageNumber)
            .enqueue(object : Callback<ViewContent> {
                // A failed page is asked again on the next scroll.
                override fun onFailure(call: Call<ViewContent>, t: Throwable) {
                    showToast(applicationContext,"Something went wrong")
                    Log.e("tag", "Error: " + t.message.toString())
                    pageNumber--
                    isLoading = false
                }

                override fun onResponse(
                    call: Call<ViewContent>,
                    response: Response<ViewContent>
                ) {

                    if (response.isSuccessful) {

                        listOfMovie = response.body()?.contents!!

                        Log.e("tag", "--- size: ${listOfMovie.size}")

                        // An empty page only shows a toast and adds nothing.
                        if (listOfMovie.size>0) {
                            Log.e("tag", "page: ${pageNumber}")

                            myAdpter.addNewVideosToList(listOfMovie)
                        }
                        else {
                            showToast(applicationContext,"No more results.")
                        }
                    } else {
                        // A non-success status is treated like a network failure, so this page
                        // number is requested again later.
                        pageNumber--
                        isLoading = false
                        showToast(applicationContext,"Something went wrong")
                    }
                }

            })

    }

    private fun fetchContentFromServer() {

        // The spinner stays visible until one of the callbacks below hides it.
        binding!!.progressBarMain.visibility = View.VISIBLE

        myApi!!.getContentItem(sessionManager!!.getPhone(), "mov", 0, pageNumber)

            .enqueue(object : Callback<ViewContent> {
                override fun onFailure(call: Call<ViewContent>, t: Throwable) {

                    showLogE("seeAll Error: " + t.message.toString())
                    binding!!.progressBarMain.visibility = View.GONE
                    // A network failure on the first page shows the error group in place of the
                    // list, and nothing retries the request.
                    binding!!.groupErrorSeeAll.visibility = View.VISIBLE
                    binding!!.emptyTextTv.text = getString(R.string.something_wrong)
                }

                override fun onResponse(
                    call: Call<ViewContent>,
                    response: Response<ViewContent>
                ) {

                    if (response.isSuccessful) {

                        listOfMovie = response.body()!!.contents!!
                        showLogE("Home Size: " + listOfMovie.size)

                        // An empty first page shows the empty text and leaves the adapter
                        // unassigned.
                        if (listOfMovie.isEmpty()) binding!!.emptyTextTv.visibility =
                            View.VISIBLE
                        else {
                            myAdpter =
                                MovieItemAdapter(applicationContext, "1", listOfMovie.toMutableList())
                            binding!!.seeAllListRv.adapter = myAdpter
                        }

                        binding!!.progressBarMain.visibility = View.GONE

                        // Adds the spacing decoration only when none is attached, so the gaps are
                        // not stacked.
                        if (binding!!.seeAllListRv.itemDecorationCount < 1) {
                            val itemDecoration = GridSpacingItemDecoration(2, 30, true)
                            binding!!.seeAllListRv.addItemDecoration(itemDecoration)
                        }

                        // The adapter is only created when the list has items
                        if (::myAdpter.isInitialized) {
                            myAdpter.setSeeAllClickListener(object :
                                MovieItemAdapter.SeeAllItemClickListener {
                                override fun onSeeAllClickListener(
                                    position: Int,
                                    content: Content
                                ) {

                                    // The tapped item's contentid and catcode reach PlayerActivity
                                    // under the keys "cc" and "ct".
                                    val i = Intent(applicationContext, PlayerActivity::class.java)
                                    i.putExtra("cc", content.contentid)
                                    i.putExtra("ct", content.catcode)
                                    startActivity(i)
                                }
                            })
                        }
                    } else {
                        // A non-success status on the first page only hides the spinner and shows
                        // a toast; the list stays empty and the error group stays hidden.
                        binding!!.progressBarMain.visibility = View.GONE
                        showLogE("Error " + response.message())
                        val error = getString(R.string.try_again)
                        showToast(applicationContext,error)
                    }
                }

            })
    }
}
