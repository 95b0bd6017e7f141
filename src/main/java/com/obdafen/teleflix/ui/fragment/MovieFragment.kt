/*
 * Shows movie content in a two-column grid and loads it from the server page by page.
 * fetchContentFromServer requests the current page and builds the adapter, along with the click
 * handling that opens PlayerActivity. A scroll listener then calls performPagination as the user
 * nears the end, handing each further page to that same adapter. The listener and the response
 * callbacks share isLoading, pageNumber and previousTotal so that only one page request is pending
 * at a time. onPause saves the grid's scroll state; onResume either fetches again, when no items
 * are held, or reattaches the adapter and restores that state.
 */
package com.obdafen.teleflix.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.obdafen.teleflix.databinding.FragmentMovieBinding
import com.obdafen.teleflix.ui.activity.PlayerActivity
import com.obdafen.teleflix.utils.GridSpacingItemDecoration
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showLogE
import com.obdafen.teleflix.utils.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MovieFragment : Fragment() {

    /**
     * Starts true, so the first downward scroll after the first page arrives only records the
     * loaded count in previousTotal before any further page is requested.
     */
    private var isLoading: Boolean = true
    /**
     * Scroll position of the grid, saved in onPause and restored in onResume; it is null until the
     * first pause.
     */
    var state : Parcelable? = null
    /**
     * Root view kept across view recreation, so a fragment coming back from the back stack reuses
     * the same binding, adapter and scroll listener instead of inflating anew.
     */
    private var mView: View? = null
    var fragment: Fragment? = null
    var binding: FragmentMovieBinding? = null
    lateinit var myAdapter: MovieItemAdapter
    lateinit var mLayoutManager: GridLayoutManager
    var myApi: ApiInterface? = null
    private var sessionManager: SessionManager? = null

    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pastVisibleItem = 0
    /**
     * Page last requested: the first fetch uses 1, each pagination step adds one, and a failed
     * page takes that step back.
     */
    private var pageNumber = 1
    /**
     * Item count recorded when the last page was seen to arrive; a later count above it marks the
     * pending page as loaded.
     */
    private var previousTotal = 0
    private val viewThreesHold = 12
    /**
     * Holds only the items of the most recent response, whether first or later page; onResume
     * treats an empty list as nothing loaded yet.
     */
    private var listOfSeeAll: MutableList<Content> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (mView == null) {
            binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_movie, container, false
            )
            mView = binding!!.root
        }

        // A new layout manager is made on every view creation, and the field then points at the
        // attached one, which the scroll listener and onPause read.
        binding!!.movieListRv.setHasFixedSize(true)
        mLayoutManager = GridLayoutManager(context, 2)
        binding!!.movieListRv.layoutManager = mLayoutManager
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        myApi = RetrofitClient.getInstance(requireActivity()).getAPi()
        sessionManager = SessionManager(requireActivity())
        // A view kept from the back stack already holds its pages and scroll listener; onResume
        // shows them again.
        if (binding!!.movieListRv.adapter != null) return

        //fetch all contents from server
        fetchContentFromServer()

        // Added once per binding, after the early return above, so repeated view creation does not
        // stack listeners on the kept RecyclerView.
        binding!!.movieListRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                visibleItemCount = mLayoutManager.childCount
                totalItemCount = mLayoutManager.itemCount
                pastVisibleItem = mLayoutManager.findFirstVisibleItemPosition()

                if (dy > 0) {//check for scroll down
                    // A page counts as loaded once the item count grows past the count seen at the
                    // last request. If a page adds nothing, the count never grows, isLoading stays
                    // true and no further page is requested; a failed page clears it.
                    if (isLoading) {
                        Log.e("tag", "isLoading")
                        if (totalItemCount > previousTotal) {
                            isLoading = false
                            previousTotal = totalItemCount
                        }
                    }
                    // Example: 20 items, 6 on screen, first visible at 2 gives 20 - 6 = 14 and 2 +
                    // 12 = 14, so page 2 is requested. isLoading is set after the call, which only
                    // enqueues; the response callback runs later on this same main thread, so it
                    // always sees isLoading already true.
                    if (!isLoading && (totalItemCount - visibleItemCount) <= (pastVisibleItem + viewThreesHold)) {
                        pageNumber++
                        performPagination()
                        isLoading = true
                        Log.e(
                            "tag",
                            "PAGE => $pageNumber || ROW => " + (totalItemCount - visibleItemCount) + " <= " + (pastVisibleItem + viewThreesHold)
                        )
                    }
                }
            }
        })
    }

    private fun performPagination() {

        Log.e("tag", "inter pagination")

        myApi!!.getContentItem(sessionManager!!.getPhone(), "mov", 0, pageNumber)
            .enqueue(object : Callback<ViewContent> {
                override fun onResponse(
                    call: Call<ViewContent>,
                    response: Response<ViewContent>
                ) {
                    if (activity == null) return // the screen was left while the request ran

                    if (response.isSuccessful) {
                        // On success isLoading stays true until the scroll listener sees the item
                        // count grow past previousTotal.
                        listOfSeeAll = response.body()?.contents!!

                        Log.e("tag", "--- size: " + listOfSeeAll.size)
                        if (listOfSeeAll.size > 0) {
                            Log.e("tag", "page: $pageNumber")
                            myAdapter.addNewVideosToList(listOfSeeAll)
                        } else {
                            showToast(activity!!, "No more results.")
                        }
                    } else {
                        // A non-success status is undone like a failure, so the same page is
                        // requested again on the next downward scroll.
                        pageNumber--
                        isLoading = false
                        showToast(activity!!, getString(R.string.something_wrong))
                    }
                }

                override fun onFailure(call: Call<ViewContent>, t: Throwable) {
                    if (activity == null) return // the screen was left while the request ran
                    showToast(activity!!, getString(R.string.something_wrong))
                    Log.e("tag", "Error: " + t.message)
                    // A failed page is asked again on the next scroll.
                    pageNumber--
                    isLoading = false
                }
            })
    }

    /**
     * Loads the page in pageNumber and builds a new adapter around it. It runs on first view
     * creation and again from onResume whenever listOfSeeAll is empty, replacing the adapter each
     * time.
     */
    private fun fetchContentFromServer() {

        binding!!.progressBar.visibility = View.VISIBLE
        myApi!!.getContentItem(sessionManager!!.getPhone(), "mov", 0, pageNumber)
            .enqueue(object : Callback<ViewContent> {
                override fun onResponse(
                    call: Call<ViewContent>,
                    response: Response<ViewContent>
                ) {
                    if (activity == null) return // the screen was left while the request ran

                    if (response.isSuccessful) {
                        val viewContent: ViewContent?
                        viewContent = response.body()
                        listOfSeeAll = viewContent!!.contents!!
                        showLogE("Home Size: " + viewContent.contents!!.size)
                        myAdapter = MovieItemAdapter(activity!!, "1", listOfSeeAll)
                        binding!!.movieListRv.adapter = myAdapter
                        binding!!.progressBar.visibility = View.GONE

                        // Guarded because this method can run again on the same RecyclerView, and
                        // each added decoration would apply its spacing once more.
                        if (binding!!.movieListRv.itemDecorationCount < 1) {
                            val itemDecoration = GridSpacingItemDecoration(2, 30, true)
                            binding!!.movieListRv.addItemDecoration(itemDecoration)
                        }

                        myAdapter.setSeeAllClickListener(object :
                            MovieItemAdapter.SeeAllItemClickListener {
                            override fun onSeeAllClickListener(position: Int, content: Content) {
                                val intent =
                                    Intent(activity, PlayerActivity::class.java)
                                // The content id and category code travel to PlayerActivity as
                                // extras under the keys "cc" and "ct".
                                intent.putExtra("cc", content.contentid)
                                intent.putExtra("ct", content.catcode)
                                startActivity(intent)
                            }
                        })
                    } else {

                        binding!!.progressBar.visibility = View.GONE
                        showLogE("Error " + response.message())
                        showToast(activity!!, getString(R.string.try_again))
                    }
                }

                override fun onFailure(call: Call<ViewContent>, t: Throwable) {
                    if (activity == null) return // the screen was left while the request ran
                    // A transport failure shows the error group with a message, whereas a
                    // non-success status above only hides the progress bar and shows a toast.
                    binding!!.groupError.visibility = View.VISIBLE
                    binding!!.errorTv.text = getString(R.string.something_wrong)
                    showToast(activity!!, "Try again later")
                }
            })
    }

    override fun onPause() {
        super.onPause()
        // Saved here because onResume puts the adapter back and needs this position to scroll to.
        state = mLayoutManager.onSaveInstanceState()
    }

    override fun onResume() {
        Log.e("tag", "onResume")
        super.onResume()
        // listOfSeeAll only becomes non-empty in a response handler that runs after myAdapter
        // exists, so the lateinit adapter is always set in the else branch.
        if (listOfSeeAll.isEmpty()) {
            Log.e("tag", "onResume - empty list")
            fetchContentFromServer()
        } else {
            Log.e("tag", "onResume - get list")
            binding!!.movieListRv.adapter = myAdapter
            myAdapter.notifyDataSetChanged()
            // Restored after the adapter is attached and notified, so the saved position is
            // applied to the current items on the next layout pass.
            mLayoutManager.onRestoreInstanceState(state)
            binding!!.progressBar.visibility = View.GONE
        }
    }
}
