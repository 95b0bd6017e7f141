/*
 * Runs a keyword search against the API and shows the results in a two-column grid that loads more
 * pages as the user scrolls. A query comes either from a search intent or from typing in the app
 * bar's SearchView. Both paths lead to fetchContentFromServer, which resets the paging state, asks
 * for page 1 and installs a fresh SearchAdapter. The scroll listener then watches the grid and,
 * near its end, raises pageNumber and calls performPagination, which appends the next page to that
 * same adapter. pageNumber, previousTotal and isLoading are shared by the listener and both sets
 * of network callbacks, and pagination relies on a first page having created myAdapter.
 */
package com.obdafen.teleflix.ui.activity

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdafen.teleflix.R
import com.obdafen.teleflix.adapter.SearchAdapter
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.response.globalContent.ViewContent
import com.obdafen.teleflix.api.response.homeView.Content
import com.obdafen.teleflix.databinding.ActivitySearchBinding
import com.obdafen.teleflix.utils.GridSpacingItemDecoration
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showLogE
import com.obdafen.teleflix.utils.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    var binding: ActivitySearchBinding? = null
    private lateinit var myAdapter: SearchAdapter
    private lateinit var mLayoutManager: GridLayoutManager
    private var myApi: ApiInterface? = null
    private var sessionManager: SessionManager? = null
    /**
     * The latest query text. Page requests reuse it, so later pages follow whatever was last typed
     * or delivered by intent.
     */
    private var searchingWord: String = ""
    /**
     * Replaced by each response's contents rather than grown. The first page's list is handed to
     * the adapter; later pages are passed to addNewVideosToList.
     */
    private var listOfVideo: MutableList<Content> = ArrayList()
    /**
     * The adapter's item count at the point the last page was seen to arrive. A count above it
     * means the pending page has landed.
     */
    private var previousTotal = 0
    private var isLoading = true
    private var pastVisibleItem = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pageNumber = 1
    /**
     * How many items before the end of the grid the next page is requested.
     */
    private var viewThreesHold = 12
    /**
     * Only the first-page call is kept, so that a newer query can cancel it.
     */
    private var searchCall: Call<ViewContent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_search)

        myApi = RetrofitClient.getInstance(this).getAPi()
        sessionManager = SessionManager(this)
        // Runs before the layout manager is set. Retrofit delivers enqueue callbacks later on the
        // main thread, so the grid is set up by the time a response arrives.
        handleIntent(intent)
        binding!!.searchListRv.setHasFixedSize(true)
        // Two columns, matching the span count given to GridSpacingItemDecoration below.
        mLayoutManager = GridLayoutManager(this, 2)
        binding!!.searchListRv.layoutManager = mLayoutManager
        binding!!.progressBarBottom.visibility = View.GONE

        binding!!.searchListRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                visibleItemCount =
                    mLayoutManager.childCount
                totalItemCount = mLayoutManager.itemCount

                pastVisibleItem =
                    mLayoutManager.findFirstVisibleItemPosition()
                // Only downward scrolls can trigger a page request.
                if (dy > 0) {
                    // isLoading starts true, and it only clears when the adapter holds more items
                    // than at the last request. An empty page leaves it true, which stops further
                    // page requests; a failed page clears it.
                    if (isLoading) {
                        Log.e("tag", "isLoading")
                        if (totalItemCount > previousTotal) {
                            isLoading = false
                            previousTotal = totalItemCount
                        }
                    }
                    // For example, with 40 items, 6 visible and the first visible at 22: 40 - 6 =
                    // 34 and 22 + 12 = 34, so 34 <= 34 and the next page is requested.
                    if (!isLoading
                        && totalItemCount - visibleItemCount
                        <= pastVisibleItem + viewThreesHold
                    ) {
                        pageNumber++
                        performPagination(searchingWord)

                        // Set right after the request so that further scroll events don't ask for
                        // the same page until the item count rises past previousTotal.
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

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.appbar_menu, menu)

        // Any failure while wiring the SearchView is only logged; the menu is still shown because
        // true is returned.
        try {
            val searchManager =
                getSystemService(SEARCH_SERVICE) as SearchManager
            val searchView: SearchView = menu!!.findItem(R.id.menu_search)
                .actionView as SearchView
            searchView.setIconifiedByDefault(true)
            searchView.setOnQueryTextListener(this)
            searchView.isFocusable = true
            searchView.isFocusableInTouchMode = true

            searchView.setOnClickListener {
                showToast(applicationContext, "menu")
            }

        } catch (e: Exception) {
            Log.d("Error in Menu", e.toString())
        }

        return true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that a later getIntent() returns this new search and not
        // the one that started the activity.
        setIntent(intent)
        handleIntent(intent!!)
    }

    private fun handleIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.action) {
            // A search intent is expected to carry SearchManager.QUERY; the !! throws if it is
            // absent.
            val query = intent.getStringExtra(SearchManager.QUERY)!!
            searchingWord = query
            fetchContentFromServer(query)
            binding!!.progressBar.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            // The search item is consumed here; typing is handled by its action view through
            // onQueryTextChange.
            R.id.menu_search -> {
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false leaves submit to the SearchView's default handling, since results are
        // already fetched as each character is typed.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        searchingWord = newText!!

        // A fetch needs at least two characters. "a" brings back the search group and hides the
        // results, while "ab" starts a request.
        if (newText.length > 1) {
            binding!!.progressBar.visibility = View.VISIBLE
            binding!!.searchGroup.visibility = View.GONE
            binding!!.resultLayout.visibility = View.VISIBLE
            fetchContentFromServer(searchingWord)
        } else {
            binding!!.searchGroup.visibility = View.VISIBLE
            listOfVideo.clear()
            binding!!.resultLayout.visibility = View.GONE
        }
        return false
    }

    /* Fetch data from server */
    private fun fetchContentFromServer(keyWord: String) {
        binding!!.progressBar.visibility = View.VISIBLE
        // The first page is always requested as loopID 1. Later pages come from pageNumber, which
        // starts again for each query.
        pageNumber = 1
        // Starting from 0 means the first page's item count registers as a new arrival on the next
        // downward scroll.
        previousTotal = 0
        isLoading = true
        val video: Call<ViewContent> = myApi!!.searchContent(
            keyWord = keyWord,
            mobile = sessionManager!!.getPhone(),
            loopID = 1
        )
        // An earlier query's answer still on its way is dropped, so it can't replace this one.
        searchCall?.cancel()
        searchCall = video

        video.enqueue(object : Callback<ViewContent> {
            override fun onFailure(call: Call<ViewContent>, t: Throwable) {
                // A cancelled call also ends in onFailure. Returning here keeps a superseded query
                // from showing an error.
                if (call.isCanceled) return
                binding!!.progressBar.visibility = View.GONE
                showLogE("Home Error: " + t.message)
                binding!!.searchGroup.visibility = View.VISIBLE
                binding!!.errorTv.text = getString(R.string.something_wrong)
            }

            override fun onResponse(
                call: Call<ViewContent>,
                response: Response<ViewContent>
            ) {
                if (response.isSuccessful) {
                    val res = response.body()!!
                    // The cast requires contents to be a mutable list. The adapter is given this
                    // same list instance.
                    listOfVideo = res.contents as MutableList<Content>
                    showLogE("Home Size: " + res.contents!!.size)

                    // A new adapter is created for each first page, so earlier results are dropped
                    // rather than merged.
                    myAdapter = SearchAdapter(this@SearchActivity, listOfVideo)
                    binding!!.searchListRv.adapter = myAdapter
                    // The resulting text is used only in the log line below.
                    var text = if (listOfVideo.size > 0) {
                            binding!!.progressBar.visibility = View.GONE
                            binding!!.groupError.visibility = View.GONE
                            binding!!.resultLayout.visibility = View.VISIBLE
                            "ace"
                        } else {
                            binding!!.groupError.visibility = View.VISIBLE
                            binding!!.errorTv.text = getString(R.string.no_result_found)
                            binding!!.resultLayout.visibility = View.GONE
                            "nai"
                        }
                    showLogE("Home text: " + text + res.contents!!.size)

                    myAdapter.notifyDataSetChanged()
                    // The spacing decoration is added only once. Without this check, each new
                    // search would stack another decoration and widen the gaps.
                    if (binding!!.searchListRv.itemDecorationCount < 1) {
                        val itemDecoration = GridSpacingItemDecoration(2, 30, true)
                        binding!!.searchListRv.addItemDecoration(itemDecoration)
                    }

                    // A tap opens PlayerActivity, passing the content id under "cc" and the
                    // category code under "ct".
                    myAdapter.setItemClickListener(object : SearchAdapter.ItemOClickListener {
                        override fun onItemClickListener(position: Int, content: Content) {
                            var i = Intent(applicationContext, PlayerActivity::class.java)
                            i.putExtra("cc", content.contentid)
                            i.putExtra("ct", content.catcode)
                            startActivity(i)
                        }
                    })
                } else {
                    showLogE("Error " + response.message())
                    binding!!.groupError.visibility = View.VISIBLE
                    binding!!.errorTv.text = getString(R.string.something_wrong)
                }
                // Hides the main spinner after both successful and unsuccessful responses.
                binding!!.progressBar.visibility = View.GONE
            }
        })
    }

    /* Perform pagination */
    private fun performPagination(keyWord: String) {
        Log.e("tag", "inter pagination")
        binding!!.progressBarBottom.visibility = View.VISIBLE
        // Uses pageNumber as already raised by the scroll listener. This call is not stored in
        // searchCall, so a new query does not cancel it.
        val video =
            myApi!!.searchContent(
                keyWord = keyWord,
                mobile = sessionManager!!.getPhone(),
                loopID = pageNumber
            )

        video.enqueue(object : Callback<ViewContent?> {
            // A failed page is asked again on the next scroll.
            override fun onFailure(call: Call<ViewContent?>, t: Throwable) {
                showToast(this@SearchActivity, "Something went wrong")
                Log.e("tag", "Error: " + t.message)
                binding!!.progressBarBottom.visibility = View.GONE
                pageNumber--
                isLoading = false
            }

            override fun onResponse(
                call: Call<ViewContent?>,
                response: Response<ViewContent?>
            ) {
                if (response.isSuccessful) {
                    val res = response.body()
                    // Only the new page's items are held here, replacing the list the field held
                    // before.
                    listOfVideo = res?.contents as MutableList<Content>
                    Log.e("tag", "--- size: ${listOfVideo.size}")

                    if (listOfVideo.size > 0) {
                        binding!!.progressBarBottom.visibility = View.GONE
                        Log.e("tag", "page: $pageNumber")
                        // Appends to the existing adapter rather than replacing it, so earlier
                        // pages stay visible.
                        myAdapter.addNewVideosToList(listOfVideo)
                    } else {
                        binding!!.progressBarBottom.visibility = View.GONE
                        // An empty page leaves isLoading true, so this message marks the end of
                        // paging for the current query.
                        showToast(this@SearchActivity, "No more results.")
                    }
                } else {
                    binding!!.progressBarBottom.visibility = View.GONE
                    // Steps back so that the next qualifying scroll asks for the same page again.
                    // Clearing isLoading allows that retry.
                    pageNumber--
                    isLoading = false
                    showToast(this@SearchActivity, "Something went wrong")
                }
            }
        })
    }
}
