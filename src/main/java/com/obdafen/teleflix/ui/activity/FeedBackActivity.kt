/*
 * Lets a logged-in user send a text message to the server and closes the screen once the server
 * answers. The send button checks, in order, network access, a non-empty stored phone number and a
 * message longer than ten characters, and shows a toast for the first check that fails. When all
 * checks pass, the progress bar appears and sendFeedback is enqueued with the phone number and the
 * text. Any HTTP response thanks the user and finishes the activity.
 */
package com.obdafen.teleflix.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.databinding.ActivityFeedBackBinding
import com.obdafen.teleflix.utils.Common
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedBackActivity : AppCompatActivity() {

    private val myApi: ApiInterface = RetrofitClient.getInstance(this).getAPi()
    var binding :ActivityFeedBackBinding? = null
    private var sessionManager: SessionManager? = null

    override fun onCreate(
        savedInstanceState: Bundle?,
    ) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_feed_back)

        sessionManager = SessionManager(this)

        // imageView4 acts as the back control and simply finishes the activity.
        binding!!.imageView4.setOnClickListener {
            finish()
        }

        //send feedback
        binding!!.sendBTN.setOnClickListener {
            if (Common.isNetworkAvailable(this)) {
                // An empty stored phone number is treated as no user being logged in.
                if (sessionManager!!.getPhone().isNotEmpty()) {

                    val feedback = binding!!.feedbackET.text.toString()

                    // Strictly more than ten characters: "Great app!" has exactly ten and is
                    // rejected, while eleven pass; spaces count.
                    if (feedback.length > 10) {


                        binding!!.progressBarFeedBack.visibility = View.VISIBLE
                        myApi.sendFeedback(
                            sessionManager!!.getPhone(),
                            feedback
                        ).enqueue(object : Callback<Any> {

                            // A failed request leaves the screen open, so the text can be sent again.
                            override fun onFailure(call: Call<Any>, t: Throwable) {
                                showToast(
                                    applicationContext,
                                    getString(R.string.something_wrong)
                                )
                                Log.e("tag", "done play time post" + t.message)
                                binding!!.progressBarFeedBack.visibility = View.GONE
                            }

                            // Runs for every HTTP reply, error statuses included, since Retrofit
                            // calls onFailure only for network or conversion failures; the Any
                            // body is never read.
                            override fun onResponse(
                                call: Call<Any>,
                                response: Response<Any>
                            ) {
                                Log.e("tag", "done play time post")

                                showToast(
                                    applicationContext,
                                    "Thanks for your feedback"
                                )

                                // finish() only schedules the activity's destruction, so the
                                // following line still runs against the binding.
                                finish()
                                binding!!.progressBarFeedBack.visibility = View.GONE
                            }
                        })
                    } else {
                        showToast(applicationContext, "Message is too short")
                    }
                } else {
                    showToast(applicationContext, "You are not logged in")
                }
            } else {
                showToast(applicationContext, "No internet connection")
            }
        }

    }
}
