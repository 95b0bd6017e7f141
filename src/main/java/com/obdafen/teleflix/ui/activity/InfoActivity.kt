/*
 * Shows either local app and device details or a server-supplied HTML text page, chosen by the
 * "type" extra. onCreate reads the "type" and "title" extras and puts the title in the header.
 * When the type contains "info", it fills brand, model, OS API and app version fields without any
 * network request. Any other type, when online, goes to fetchContentFromServer, which requests the
 * text for that type and the stored phone number and renders its details as HTML in tv_info.
 * Missing details or a failed request hide the progress bar and show errorTv.
 */
package com.obdafen.teleflix.ui.activity

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.response.info.Info
import com.obdafen.teleflix.databinding.ActivityInfoBinding
import com.obdafen.teleflix.utils.Common
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InfoActivity : AppCompatActivity() {
    var binding: ActivityInfoBinding? = null
    /**
     * Looked up with findViewById rather than through binding; the response handler writes to it
     * only when the lookup found a view.
     */
    private var tv_info: TextView? = null
    private var details = ""
    private var type: String = ""
    private var backBtn: ImageView? = null
    private var pageTitle: TextView? = null
    private var myApi: ApiInterface? = null
    private var sessionManager: SessionManager? = null
    override fun onCreate(
        savedInstanceState: Bundle?,
    ) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_info)
        myApi = RetrofitClient.getInstance(this).getAPi()

        sessionManager = SessionManager(this)
        binding!!.progressBarMain.visibility = View.VISIBLE
        tv_info = findViewById(R.id.tv_info)
        pageTitle = findViewById(R.id.pageTitle)
        backBtn = findViewById(R.id.backBtn)
        backBtn!!.setOnClickListener {
            onBackPressed()
        }

        val extras = intent.extras
        if (extras != null) {
            // title is the Activity's own title property; toString() on a missing extra yields the
            // text "null", so a missing title shows "null" and a missing type takes the server
            // path with "null".
            type = extras.getString("type").toString()
            title = extras.getString("title").toString()
        }

        pageTitle!!.text = title

        val phone = sessionManager!!.getPhone()

        // Substring match, so any type containing "info", such as "appinfo", takes the local
        // branch.
        if (type.contains("info")) {
            binding!!.llAppinfo.visibility = View.VISIBLE
            // If anything here throws, the catch only logs, so the progress bar set visible
            // earlier stays on screen.
            try {
                //Version Name
                val versionName = packageManager.getPackageInfo(packageName, 0).versionName
                binding!!.deviceBrand.text = "Brand: ${Build.MANUFACTURER}"
                binding!!.deviceModel.text = "Model: ${Build.MODEL}"
                binding!!.deviceApi.text = "OS API: ${Build.VERSION.SDK_INT}" + ", OS Version: ${Build.VERSION.RELEASE}"
                binding!!.deviceVersion.text = "Current app version: $versionName"
                binding!!.progressBarMain.visibility = View.GONE
            } catch (e: Exception) {
                Log.d("TAG", "Error while retreving device data ")
            }
        } else if (Common.isNetworkAvailable(this)) {
            fetchContentFromServer(type, phone)
        } else {
            // Offline with a non-info type: only a toast is shown and the spinner stays visible.
            showToast(this, "No internet")
        }
    }

    private fun fetchContentFromServer(type: String, msisdn: String) {
        myApi!!.getInfo(type, msisdn).enqueue(object : Callback<Info> {

            override fun onFailure(call: Call<Info>, t: Throwable) {
                Log.e("tag", "done play time post" + t.message)
                binding!!.progressBarMain.visibility = View.GONE
                binding!!.errorTv.visibility = View.VISIBLE
            }

            override fun onResponse(call: Call<Info>, response: Response<Info>) {

                // An error status or an answer without details shows the error text.
                if (response.body()?.details == null) {
                    binding!!.progressBarMain.visibility = View.GONE
                    binding!!.errorTv.visibility = View.VISIBLE
                    return
                }
                // The null check above makes these !! succeed; the body is read again here.
                details = response.body()!!.details!!
                if (tv_info != null) {
                    // fromHtml parses details as HTML, so tags in the server text are rendered as
                    // styled text rather than shown literally.
                    tv_info!!.text = Html.fromHtml(details)
                }
                binding!!.progressBarMain.visibility = View.GONE
            }
        })
    }

}
