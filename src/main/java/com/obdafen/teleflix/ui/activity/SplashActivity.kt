/*
 * Shows a full-screen launch screen and, two seconds after it becomes visible, opens MainActivity
 * if a network is available or shows a toast if not. During onCreate it also starts an
 * asynchronous number lookup and records the result in SessionManager. The delayed runnable is
 * posted in onResume and removed in onPause, so leaving early cancels navigation and coming back
 * restarts the full delay. The lookup and the navigation run independently, and nothing waits for
 * the lookup before MainActivity opens.
 */
package com.obdafen.teleflix.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient2
import com.obdafen.teleflix.api.response.subscribtion.MsisdnResponse
import com.obdafen.teleflix.utils.Common
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showLogE
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : AppCompatActivity() {

    private var apiInterface2: ApiInterface?=null
    private lateinit var sessionManager: SessionManager

    /**
     * Delay To Splash Screen
     */
    private val handler = Handler()
    /**
     * The isFinishing check keeps a late post from starting a second activity. With no network,
     * only the toast is shown and the runnable is not posted again, so the next attempt happens
     * after a pause and resume.
     */
    private val runnable = Runnable {
        if (!isFinishing) {
            if (Common.isNetworkAvailable(this)) {
                decideIntroOrAppHome()
            } else {
                Toast.makeText(
                    applicationContext,
                    getText(R.string.connect_net),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Overrided Callback When Activity Create
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //setting full screen
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)

        // general initialization
        sessionManager = SessionManager(this)


        val client2 = RetrofitClient2().testClient
        // This must be assigned before checkOwnBrandSIMUser runs, because that method dereferences
        // apiInterface2 with !!.
        apiInterface2 = client2?.create(ApiInterface::class.java)!!

        checkOwnBrandSIMUser()

    }

    /**
     * Overrided Callback When OnResume
     */
    override fun onResume() {
        super.onResume()
        // 2000 ms is the splash delay, counted from each resume.
        handler.postDelayed(runnable, 2000)
    }

    /**
     * Override Callback When onPause
     */
    override fun onPause() {
        super.onPause()
        // Removing the pending runnable keeps navigation from firing while the screen is in the
        // background.
        handler.removeCallbacks(runnable)
    }

    /**
     * Properly Decide which activity to open
     */
    private fun decideIntroOrAppHome() {
        // Both branches start MainActivity and finish this screen, so the outcome is the same
        // whatever isFirstTimeLaunch returns, including null.
        if (sessionManager.isFirstTimeLaunch() == true) {
            val i = Intent(this, MainActivity::class.java)
            startActivity(i)
            finish()
        } else {
            val i = Intent(this, MainActivity::class.java)
            startActivity(i)
            finish()
        }
    }



    private fun checkOwnBrandSIMUser() {
        apiInterface2!!.getMsisdn().enqueue(object : Callback<List<MsisdnResponse>> {
            override fun onResponse(
                    call: Call<List<MsisdnResponse>>,
                    response: Response<List<MsisdnResponse>>
            ) {
                // Only the first entry of the returned list is read, so a successful body is
                // expected to hold at least one element.
                if (response.isSuccessful) {
                    val list = response.body()!!
                    val list_pos = list[0]
                    val msisdn = list_pos.msisdn
                    val hlrurl = list_pos.hlrurl

                    showLogE("SPALASH hlrUrl: " + hlrurl)
                    showLogE("SPALASH cc: " + list_pos.cc)



                    // An empty number stores "no". Any other value stores "yes" together with the
                    // number, so later screens can check the flag before reading the phone.
                    if (msisdn == "") {
                        sessionManager.setMsisdn("no")
                        Log.e("tag", "empty number")
                    } else {
                            Log.e("tag", msisdn!!)

                            sessionManager.setMsisdn("yes")
                        sessionManager.setPhone(msisdn)


                    }


                } else {
                    // Nothing is written to the session on an unsuccessful response, so values
                    // from an earlier launch stay in place.
                    Log.e("tag", "failed to respond")
                }
            }

            // A transport failure is only logged, and the session keeps whatever it held before.
            override fun onFailure(call: Call<List<MsisdnResponse>>, t: Throwable) {
                showLogE("SPALASH: " + t.message)
            }
        })
    }
}
