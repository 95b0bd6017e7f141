/*
 * Shows one category screen as a vertical list of rows fetched from the server. onCreate reads the
 * "view", "ct" and "title" extras, sets up the RecyclerView and, when online, calls
 * fetchContentFromServer. That method requests the rows for the stored phone number, view type and
 * category code. On a successful answer it builds a CategoryMainAdapter and wires its two click
 * listeners: a content item opens PlayerActivity, and a row's see-all action opens SeeAllActivity.
 * The progress bar is hidden on every server outcome, and failures also show a toast.
 */
package com.obdafen.teleflix.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdafen.teleflix.R
import com.obdafen.teleflix.adapter.CategoryMainAdapter
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.response.homeView.Content
import com.obdafen.teleflix.api.response.homeView.Home
import com.obdafen.teleflix.databinding.ActivityCategoryBinding
import com.obdafen.teleflix.utils.Common
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showLogE
import com.obdafen.teleflix.utils.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryActivity : AppCompatActivity() {

    var binding: ActivityCategoryBinding? = null
    private var sessionManager: SessionManager? = null
    /**
     * Rows from the last successful fetch; starts empty and is replaced as a whole in onResponse,
     * then handed to the adapter.
     */
    private var homeRows: List<Home> = ArrayList()
    /**
     * Created only inside a successful response, so reading it before the first fetch returns
     * throws UninitializedPropertyAccessException.
     */
    lateinit var myAdapter: CategoryMainAdapter
    lateinit var mLayoutManager: LinearLayoutManager
    var fragment: Fragment? = null
    var state: Parcelable? = null
    /**
     * viewType and ct are passed with !! to the API call, so the launching intent must carry the
     * "view" and "ct" extras; getStringExtra returns null when one is absent.
     */
    var viewType:String? = ""
    var ct:String? = ""
    var titleText:String? = ""
    var myApi: ApiInterface? = null

    override fun onCreate(
        savedInstanceState: Bundle?,
    ) {
        super.onCreate(savedInstanceState)


        binding = DataBindingUtil.setContentView(this, R.layout.activity_category)
        binding!!.homeListRv.setHasFixedSize(true)
        // Keeps up to 20 off-screen row views ready for reuse without rebinding, on top of the
        // fixed-size hint set above.
        binding!!.homeListRv.setItemViewCacheSize(20)
        mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding!!.homeListRv.layoutManager = mLayoutManager

        myApi = RetrofitClient.getInstance(this).getAPi()
        sessionManager = SessionManager(this)
        val intent = intent
        if (intent != null) {
            viewType = intent.getStringExtra("view")
            ct = intent.getStringExtra("ct")
            titleText = intent.getStringExtra("title")
        }
        binding!!.pageHeaderTitle.text = titleText

        // homeRows starts empty for each new instance, so on creation this takes the else branch:
        // the spinner shows and, if online, the fetch starts; offline, the spinner stays visible
        // alongside the toast.
        if (homeRows.isNotEmpty()) {
            binding!!.progressBarMain.visibility = View.GONE
        } else {
            binding!!.progressBarMain.visibility = View.VISIBLE
            if (Common.isNetworkAvailable(this)) {
                fetchContentFromServer()
            } else {
                showToast(applicationContext, "No internet connection")
            }
        }

        binding!!.backBtn.setOnClickListener {
            onBackPressed()
        }

    }


    private fun fetchContentFromServer() {
        // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
        // main thread, which is why they touch views directly.
        myApi!!.fetchHomeContent(sessionManager!!.getPhone(),viewType!!,ct!!).enqueue(object : Callback<List<Home>> {
            override fun onFailure(call: Call<List<Home>>, t: Throwable) {
                showLogE("Home Error: " + t.message)
                binding!!.progressBarMain.visibility = View.GONE
                showToast(applicationContext, "Try again later")
            }

            override fun onResponse(call: Call<List<Home>>, response: Response<List<Home>>) {
                if (response.isSuccessful) {
                    // A successful status with no body makes body() null, and the !! then throws.
                    homeRows = response.body()!!
                    showLogE("Home Size: " + homeRows.size + "pp= " + homeRows.getOrNull(0)?.catname)
                    myAdapter = CategoryMainAdapter(applicationContext, homeRows)
                    binding!!.homeListRv.adapter = myAdapter
                    binding!!.progressBarMain.visibility = View.GONE
                    //itemClick
                    myAdapter.setItemClickListener(object : CategoryMainAdapter.ItemOClickListener {
                        override fun onItemClickListener(position: Int, content: Content) {
                            val intent = Intent(applicationContext, PlayerActivity::class.java)
                            intent.putExtra("cc", content.contentid)
                            intent.putExtra("ct", content.catcode)
                            startActivity(intent)
                        }
                    })
                    myAdapter.setSeeAllClickListener(object : CategoryMainAdapter.SeeAllItemClickListener {
                        // position indexes groupItemList and must be within its bounds; for
                        // position 2 the third row's catcode, tc and catname are sent.
                        override fun onSeeAllClickListener(position: Int, groupItemList: List<Home>) {

                            val intent = Intent(applicationContext, SeeAllActivity::class.java)
                            intent.putExtra("ct", groupItemList[position].catcode)
                            // tc must be non-null, since !! throws otherwise, and is sent as an
                            // Int under "tc".
                            intent.putExtra("tc", groupItemList[position].tc!!.toInt())
                            intent.putExtra("title", groupItemList[position].catname)
                            startActivity(intent)
                        }
                    })
                } else {
                    // Non-2xx status: the spinner hides, the HTTP message is logged and the
                    // generic retry string is shown; the list is left without an adapter.
                    binding!!.progressBarMain.visibility = View.GONE
                    showLogE("Error " + response.message())
                    showToast(applicationContext, getString(R.string.try_again))
                }
            }
        })
    }

}
