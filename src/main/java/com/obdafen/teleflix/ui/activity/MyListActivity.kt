/*
 * Shows the user's saved list as a paged vertical list and opens PlayerActivity for a tapped item.
 * fetchContentFromServer resets the paging state and loads page 1 into a new MyListAdapter. A
 * scroll listener measures how close the list is to its end and calls performPagination, which
 * passes the next page to the same adapter. The listener and both callbacks share pageNumber,
 * previousTotal and isLoading, so a new page is requested only after the item count has grown past
 * the last recorded total.
 */
package com.obdafen.teleflix.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdafen.teleflix.R
import com.obdafen.teleflix.adapter.MyListAdapter
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.response.contentDetails.ContentDetails
import com.obdafen.teleflix.api.response.homeView.Content
import com.obdafen.teleflix.api.response.myList.MyList
import com.obdafen.teleflix.databinding.ActivityMyListBinding
import com.obdafen.teleflix.utils.Common
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showLogE
import com.obdafen.teleflix.utils.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

class MyListActivity : AppCompatActivity() {

    var binding: ActivityMyListBinding? = null
    lateinit var mLayoutManager: LinearLayoutManager
    private var sessionManager: SessionManager? = null
    private var myList: List<Content> = ArrayList()
    private var msisdn = ""
    /**
     * Starts true so that the listener first records the current item count before it may request
     * a page.
     */
    private var isLoading = true
    /**
     * Raised before each page request and lowered again when that request fails.
     */
    private var pageNumber = 1
    /**
     * How many items before the end of the list the next page is requested. See the worked example
     * in onScrolled.
     */
    private var viewThreesHold = 12
    private var pastVisibleItem = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    /**
     * The item count at the moment the listener last cleared isLoading. A count above it means the
     * requested page has arrived.
     */
    private var previousTotal = 0
    /**
     * Assigned only when page 1 returns items. performPagination uses it without a check.
     */
    lateinit var myAdpter: MyListAdapter
    var content: ContentDetails? = null
    var myApi: ApiInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_my_list)
        binding!!.pageHeaderTitle.text = "My list"
        binding!!.recyclerView.setHasFixedSize(true)
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding!!.recyclerView.layoutManager = mLayoutManager
        myApi = RetrofitClient.getInstance(this).aPi
        sessionManager = SessionManager(this)
        msisdn = sessionManager!!.getPhone()
        binding!!.emptyTextTv.visibility = View.GONE

        //check internet connection
        if (Common.isNetworkAvailable(this)) {
            binding!!.progressBar.visibility = View.VISIBLE
            fetchContentFromServer()

            // Registered only when the network is up at creation, so paging never starts
            // otherwise.
            binding!!.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisibleItem = mLayoutManager.findFirstVisibleItemPosition()
                    // Only downward scrolls can trigger paging.
                    if (dy > 0) {
                        if (isLoading) {
                            Log.e("tag", "isLoading")
                            // Growth past previousTotal shows that the last requested page has
                            // arrived, which unlocks the next request.
                            if (totalItemCount > previousTotal) {
                                isLoading = false
                                previousTotal = totalItemCount
                            }
                        }
                        // Example: with 20 items, 6 on screen and the first visible at position 3,
                        // 20-6=14 is at most 3+12=15, so page 2 is requested. With the first
                        // visible at position 1, 14 exceeds 13 and nothing happens.
                        if (!isLoading && (totalItemCount - visibleItemCount) <= (pastVisibleItem + viewThreesHold)) {
                            // Raised before the call because performPagination reads pageNumber
                            // when it builds its request.
                            pageNumber ++
                            performPagination()
                            // Blocks further page requests until the item count exceeds
                            // previousTotal again. If a page adds no items, no later page is
                            // requested; a failed page clears it.
                            isLoading = true
                            Log.e("tag", "PAGE => " + pageNumber + " || ROW => " + (totalItemCount - visibleItemCount) + " <= " + (pastVisibleItem + viewThreesHold))
                        }
                    }
                }
            })


        } else {
            binding!!.progressBar.visibility = View.GONE
            showToast(applicationContext, "No internet connection")
        }

        binding!!.backBtn.setOnClickListener { onBackPressed() }
    }

    private fun fetchContentFromServer() {
        // Each load starts again from the first page, also when called again from onResume.
        pageNumber = 1
        // Zero lets the first downward scroll after a reload clear isLoading as soon as any item
        // is shown.
        previousTotal = 0
        isLoading = true
        val call = myApi!!.getMyList(msisdn, pageNumber.toString())
        call.enqueue(object : Callback<MyList> {
            override fun onFailure(call: Call<MyList>, t: Throwable) {
                binding!!.progressBar.visibility = View.GONE
                binding!!.groupErrorSeeAll.visibility = View.VISIBLE
                // The alert uses the activity as its context. Any list from an earlier load stays
                // on screen.
                Common.alertDialog(this@MyListActivity, "Oops!", "Try again later", "OK")
            }

            override fun onResponse(call: Call<MyList>, response: Response<MyList>) {
                if (response.isSuccessful) {
                    binding!!.progressBar.visibility = View.GONE
                    val list = response.body()!!
                    // Throws if contents is null, as does a successful reply without a body.
                    myList = list.contents!!
                    showLogE("Home Size: " + list.contents!!.size)
                    if (myList.isEmpty()) {
                        binding!!.groupErrorSeeAll.visibility = View.VISIBLE
                    } else {
                        //Passing data to adapter
                        myAdpter = MyListAdapter(applicationContext, "1", myList.toMutableList())
                        // Each reload installs a new adapter in place of the one that held the
                        // earlier pages.
                        binding!!.recyclerView.adapter = myAdpter
                        //clicking on an item opens the player
                        myAdpter.setItemClickListener(object : MyListAdapter.ItemOClickListener {
                            override fun onItemClickListener(position: Int, content: Content) {
                                val intent = Intent(
                                    applicationContext,
                                    PlayerActivity::class.java
                                )
                                intent.putExtra("cc", content.contentid)
                                intent.putExtra("ct", content.catcode)
                                startActivity(intent)
                            }
                        })
                    }

                } else {
                    // On a non-2xx reply, any adapter from an earlier load stays in place and the
                    // empty view is not shown.
                    binding!!.progressBar.visibility = View.GONE
                    showLogE("Error ${response.message()}")
                    showToast(applicationContext, getString(R.string.try_again))
                }
            }
        })
    }

    /**
     * Loads the page in pageNumber and hands its items to the existing adapter. On success it
     * leaves isLoading set, so the item-count check in onScrolled is what unlocks the next page.
     */
    private fun performPagination() {
        Log.e("tag", "inter pagination")
        val call = myApi!!.getMyList(msisdn, pageNumber.toString())
        call.enqueue(object : Callback<MyList> {
            // A failed page is asked again on the next scroll.
            override fun onFailure(call: Call<MyList>, t: Throwable) {
                showToast(applicationContext, "Something went wrong")
                Log.e("tag", "Error: " + t.message)
                pageNumber--
                isLoading = false
            }

            override fun onResponse(call: Call<MyList>, response: Response<MyList>) {
                if (response.isSuccessful){
                    // Throws if the body or its contents is null. Afterwards myList holds only
                    // this page's items, not the whole list.
                    myList = response.body()?.contents!!
                    Log.e("tag", "--- size: " + myList.size)
                    if (myList.size > 0) {
                        Log.e("tag", "page: " + pageNumber)
                        myAdpter.addNewVideosToList(myList)
                    }
                }else{
                    // Undoes the increment from onScrolled so that the same page is requested
                    // again.
                    pageNumber--
                    isLoading = false
                    showToast(applicationContext, "Something went wrong")
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // This also runs after onCreate on the first start, so with the network up that start
        // sends two page-1 requests. This call does not check the network.
        fetchContentFromServer()
    }
}
