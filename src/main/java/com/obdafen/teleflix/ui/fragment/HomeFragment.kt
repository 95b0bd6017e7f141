/*
 * Loads the home screen's rows from the API and shows them in a vertical list, opening playback or
 * a see-all screen when items are tapped. onCreate sets up the API client and session,
 * onCreateView builds the list, and onViewCreated starts the request only when no rows are held
 * yet. The asynchronous callback stores the rows, builds a HomeMainAdapter and attaches three
 * click listeners that start activities with extras. A failed call or an unsuccessful response
 * hides the spinner and shows the error group instead.
 */
package com.obdafen.teleflix.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdafen.teleflix.R
import com.obdafen.teleflix.adapter.HomeMainAdapter
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.response.homeView.Content
import com.obdafen.teleflix.api.response.homeView.Home
import com.obdafen.teleflix.databinding.FragmentHomeBinding
import com.obdafen.teleflix.ui.activity.PlayerActivity
import com.obdafen.teleflix.ui.activity.SeeAllActivity
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showLogE
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : Fragment() {

    private var mView: View? = null
    var myApi: ApiInterface? = null
    lateinit var myAdapter: HomeMainAdapter
    var binding: FragmentHomeBinding? = null
    /**
     * Starts empty and is replaced by the response body; because it outlives the view, a recreated
     * view that already has rows skips the request.
     */
    private var homeRows: List<Home> = ArrayList()
    lateinit var mLayoutManager: LinearLayoutManager
    private var sessionManager: SessionManager? = null
    val FRAGMENT_TAG: String = "HomeFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both fields must be set here, before onViewCreated can call fetchHomeContent, which
        // dereferences them with !!.
        myApi = RetrofitClient.getInstance(requireActivity()).aPi
        sessionManager = SessionManager(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root view is inflated once and reused when the view is recreated
        if (mView == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false)
            mView = binding!!.getRoot()
        }

        // Fixed size means item changes don't trigger a relayout of the RecyclerView itself; up to
        // 20 off-screen item views are kept without rebinding.
        binding!!.recyclerViewHome.setHasFixedSize(true)
        binding!!.recyclerViewHome.setItemViewCacheSize(20)
        mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding!!.recyclerViewHome.setLayoutManager(mLayoutManager)


        return mView
    }

    override  fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty successful response leaves homeRows empty, so the next onViewCreated fetches
        // again.
        if (homeRows.size > 0) {
            binding!!.progressBar.setVisibility(View.GONE)
        } else {
            binding!!.progressBar.setVisibility(View.VISIBLE)
            fetchHomeContent()
        }
    }

    private fun fetchHomeContent() {
        // The phone from the session plus two "home" arguments form the request; enqueue returns
        // at once and the result arrives in one of the two callbacks below.
        myApi!!.fetchHomeContent(sessionManager!!.getPhone(), "home", "home")
            .enqueue(object : Callback<List<Home>> {
                override fun onResponse(
                    call: Call<List<Home>>,
                    response: Response<List<Home>>
                ) {
                    if (activity == null) return // the screen was left while the request ran
                    if (response.isSuccessful) {
                        try {
                            binding!!.progressBar.setVisibility(View.GONE)
                        } catch (e: Exception) {
                        }
                        // Throws if a successful response carries no body.
                        homeRows = response.body()!!
                        // getOrNull(0) keeps the log line from failing when the list is empty.
                        showLogE("Home Size: " + homeRows.size + "pp= " + homeRows.getOrNull(0)?.catname)
                        // A new adapter is built for every response, so the listeners below must
                        // be attached again each time.
                        myAdapter = HomeMainAdapter(activity!!, homeRows)
                        try {
                            binding!!.groupError.setVisibility(View.GONE)
                            binding!!.recyclerViewHome.setAdapter(myAdapter)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        myAdapter.setItemClickListener(object :HomeMainAdapter.ItemOClickListener{
                            override fun onItemClickListener(position: Int, content: Content) {

                                val intent = Intent(context, PlayerActivity::class.java)
                                // The content id and category code travel as extras "cc" and "ct".
                                intent.putExtra("cc", content.contentid)
                                intent.putExtra("ct", content.catcode)
                                startActivity(intent)

                            }


                        })

                        // The continue-watching variant also passes where to resume playback.
                        myAdapter.setItemClickListenerCwt(object :HomeMainAdapter.ItemOClickListenerCwt{
                            override fun onItemClickListenerCwt(position: Int, content: Content) {
                                val intent = Intent(context, PlayerActivity::class.java)
                                intent.putExtra("cc", content.contentid)
                                intent.putExtra("ct", content.catcode)
                                // playposition must be non-null here or the tap throws.
                                intent.putExtra("playPosition", content.playposition!!.toInt())
                                startActivity(intent)
                            }

                        })

                        myAdapter.setSeeAllClickListener(object : HomeMainAdapter.SeeAllItemClickListener {
                            override fun onSeeAllClickListener(
                                position: Int,
                                groupItemList: List<Home>
                            ) {
                                val intent = Intent(context, SeeAllActivity::class.java)
                                // position indexes the row list the adapter hands back; that row's
                                // catcode, tc and catname become the extras "ct", "tc" and
                                // "title".
                                intent.putExtra("ct", groupItemList.get(position).catcode);
                                // tc must be non-null, or the tap throws before the activity
                                // starts.
                                intent.putExtra("tc", groupItemList.get(position).tc!!.toInt());
                                intent.putExtra("title", groupItemList.get(position).catname);

                                startActivity(intent)
                            }

                        })

                    } else {
                        // An unsuccessful response keeps the error text already in the layout;
                        // only onFailure replaces it.
                        binding!!.progressBar.setVisibility(View.GONE)
                        binding!!.groupError.setVisibility(View.VISIBLE)
                    }
                }

                override fun onFailure(call: Call<List<Home>>, t: Throwable) {
                    // onFailure covers cases where no response arrived, such as a network error,
                    // rather than a non-success HTTP status.
                    showLogE("Home Error: " + t.message)
                    binding!!.progressBar.setVisibility(View.GONE)
                    binding!!.groupError.setVisibility(View.VISIBLE)
                    binding!!.errorTv.setText("Something went wrong")
                }
            })
    }

}
