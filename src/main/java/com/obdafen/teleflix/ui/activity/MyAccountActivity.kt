/*
 * Shows the signed-in user's subscription history as a vertical list, loaded from the server using
 * the phone number stored in SessionManager. onCreate sets up the layout, API client and session
 * and shows the spinner. It starts a load only when the network is up and a phone is stored, while
 * onResume loads again without those checks. Each reply hides the spinner and then shows either
 * contentLayout with a filled adapter or emptyLayout.
 */
package com.obdafen.teleflix.ui.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.obdafen.teleflix.R
import com.obdafen.teleflix.adapter.MyAccountAdapter
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.response.subscribtion.MySubHestory
import com.obdafen.teleflix.api.response.subscribtion.Subscriptionlog
import com.obdafen.teleflix.databinding.ActivityMyAccountBinding
import com.obdafen.teleflix.utils.Common
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showLogE
import com.obdafen.teleflix.utils.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

class MyAccountActivity : AppCompatActivity() {

    /**
     * Set once in onCreate. The Retrofit callbacks reach the views through it with !!, so they
     * rely on onCreate having run first.
     */
    var binding: ActivityMyAccountBinding? = null
    lateinit var mLayoutManager: LinearLayoutManager
    private var myApi: ApiInterface? = null
    lateinit var myAdpter: MyAccountAdapter
    private var sessionManager: SessionManager? = null
    /**
     * Replaced on every successful reply by the server's subscriptionlog, which may be null. Null
     * and empty both lead to the empty layout.
     */
    private var historyAll: List<Subscriptionlog>? = ArrayList()
    private var msisdn = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_my_account)
        binding!!.pageHeaderTitleTv.text = "My Account"
        binding!!.recyclerView.setHasFixedSize(true)
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding!!.recyclerView.layoutManager = mLayoutManager

        myApi = RetrofitClient.getInstance(this).aPi
        sessionManager = SessionManager(this)
        // Kept in msisdn, but fetchContentFromServer reads the phone from the session again
        // instead of using this field.
        msisdn = sessionManager!!.getPhone()

        // Shown before the checks below. Every outcome of fetchContentFromServer's callback hides
        // it again.
        binding!!.progressBarMain.visibility = View.VISIBLE
        binding!!.packSubTv.text = sessionManager!!.getPackText()

        //check internet connection
        if (Common.isNetworkAvailable(this)) {
            //checking session manager
            if (sessionManager!!.getPhone().isNotEmpty()) {
                // An empty phone string counts as logged out, so no request is sent from here.
                fetchContentFromServer()
            } else {
                showToast(applicationContext, "You are not logged in")
            }
        } else {
            showToast(applicationContext, "No internet connection")
        }

        binding!!.backBtnIv.setOnClickListener { onBackPressed() }
    }

    /**
     * Requests the history for the stored phone. The views are updated from Retrofit's callback,
     * which runs on the main thread on Android.
     */
    private fun fetchContentFromServer() {
        val phone = sessionManager!!.getPhone()
        val call = myApi!!.myAccount(phone)
        call.enqueue(object : Callback<MySubHestory> {
            // Network and conversion errors end up here, and the empty layout also serves as the
            // error view.
            override fun onFailure(call: Call<MySubHestory>, t: Throwable) {
                binding!!.progressBarMain.visibility = View.GONE
                binding!!.emptyLayout.visibility = View.VISIBLE
                showToast(applicationContext, "Try again later")
            }

            override fun onResponse(call: Call<MySubHestory>, response: Response<MySubHestory>) {
                if (response.isSuccessful) {
                    // A successful status with no body throws a NullPointerException here because
                    // of !!.
                    val hestory = response.body()!!
                    historyAll = hestory.subscriptionlog
                    if (historyAll.isNullOrEmpty()) {
                        binding!!.progressBarMain.visibility = View.GONE
                        binding!!.emptyLayout.visibility = View.VISIBLE
                    } else {
                        // Created only when there is data, so myAdpter stays uninitialized until
                        // the first non-empty reply.
                        myAdpter = MyAccountAdapter(applicationContext, historyAll!!)
                        binding!!.recyclerView.adapter = myAdpter
                        binding!!.progressBarMain.visibility = View.GONE
                        binding!!.contentLayout.visibility = View.VISIBLE
                    }
                } else {
                    // A non-2xx reply gets the same empty layout as a failure, plus a log of the
                    // HTTP message.
                    binding!!.progressBarMain.visibility = View.GONE
                    binding!!.emptyLayout.visibility = View.VISIBLE
                    showLogE("Error ${response.message()}")
                    showToast(applicationContext, getString(R.string.try_again))
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // This also runs right after onCreate on the first start, so when onCreate's checks pass,
        // that start sends two requests. This path skips the network and login checks.
        fetchContentFromServer()
    }

}
