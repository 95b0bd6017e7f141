/*
 * Lists the subscription packs offered for the session's phone number and lets the user subscribe
 * to or unsubscribe from one. onCreate and onResume load the list through fetchContentFromServer,
 * whose adapter callbacks open either the subscribe confirmation (setOtpAllartDyalog, then
 * loginCheck, msisdnCheck and subRequest) or the unsubscribe confirmation (setAllartDyalog, then
 * unSubCall). The confirm handlers create the shared ProgressDialog pd, and the request callbacks
 * dismiss it. Play status, phone and pack details live in SessionManager; successful requests
 * update it and send the user on to MainActivity. Helpers for sending and verifying an OTP wrap
 * sendOTP and verifyOTP calls in dialogs.
 */
package com.obdafen.teleflix.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager

import com.obdafen.teleflix.R
import com.obdafen.teleflix.adapter.PackageAdapter
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.RetrofitClient2
import com.obdafen.teleflix.api.response.otp.OtpRequestResponse
import com.obdafen.teleflix.api.response.subscribtion.MsisdnResponse
import com.obdafen.teleflix.api.response.subscribtion.PackagesHistory
import com.obdafen.teleflix.api.response.subscribtion.SubResponse
import com.obdafen.teleflix.api.response.subscribtion.SubscriptionPackageItem
import com.obdafen.teleflix.api.response.subscribtion.UnSubResponse
import com.obdafen.teleflix.databinding.ActivitySubscriptionBinding
import com.obdafen.teleflix.interfaces.OnItemClickListener
import com.obdafen.teleflix.interfaces.OnItemClickListenerUbSub
import com.obdafen.teleflix.ui.fragment.PopupBottomSheetFragment
import com.obdafen.teleflix.utils.Common
import com.obdafen.teleflix.utils.Constant
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showToast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.otpview.OTPTextView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The suppressions cover the deprecated ProgressDialog, single-argument Html.fromHtml,
 * PackageInfo.versionCode and TelephonyManager identifier getters used below.
 */
@Suppress("UNCHECKED_CAST", "NAME_SHADOWING", "DEPRECATION", "PrivateResource")
class SubscriptionActivity : AppCompatActivity() {
    lateinit var sessionManager: SessionManager
    /**
     * Snapshot of the session play status taken in onCreate and handed to every adapter built
     * later; the click handlers instead read the session again, so they see changes made after
     * onCreate.
     */
    private var playStatus = 0
    /**
     * Snapshot of the session pack code, passed to the adapter together with playStatus.
     */
    private var packCode = ""
    lateinit var myAdapter: PackageAdapter
    lateinit var mLayoutManager: LinearLayoutManager
    /**
     * Replaced by each successful package response; both adapter callbacks index it by the clicked
     * position, so it must match the list the current adapter was built from.
     */
    private var listOfPackage: List<PackagesHistory> = ArrayList()
    /**
     * Taken from the RetrofitClient singleton and fetched again in subRequest before the
     * subscription call.
     */
    private lateinit var myApi: ApiInterface
    lateinit var binding: ActivitySubscriptionBinding
    private var msisdn = ""
    /**
     * Assigned only inside the two confirm handlers. loginCheck and subRequest dismiss it, so they
     * depend on setOtpAllartDyalog having created it first.
     */
    private lateinit var pd: ProgressDialog
    /**
     * A second Retrofit client whose testClient backs apiService; if testClient is null, the !! on
     * the next line throws during onCreate.
     */
    private var retrofitClient2: RetrofitClient2? = null
    /**
     * Used only by msisdnCheck; all other calls go through myApi.
     */
    private lateinit var apiService: ApiInterface
    private lateinit var mTelephony: TelephonyManager

    @SuppressLint("SetTextI18n", "HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be set before any view access below, including the one in
        // fetchContentFromServer.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_subscription)
        val context: Context = this
        myApi = RetrofitClient.getInstance(context).getAPi()
        retrofitClient2 = RetrofitClient2()
        apiService = retrofitClient2!!.testClient?.create(ApiInterface::class.java)!!
        sessionManager = SessionManager(applicationContext)
        playStatus = sessionManager.getPlayStatus()
        packCode = sessionManager.getPackCode()
        binding.subscriptionRVA.setHasFixedSize(true)
        binding.subscriptionRVA.setItemViewCacheSize(20)
        // Packs scroll sideways in a single row.
        mLayoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        binding.subscriptionRVA.layoutManager = mLayoutManager
        // The phone read here is what both the onCreate and onResume fetches send; subRequest
        // refreshes it later.
        msisdn = sessionManager.getPhone()
        // Without a network the user gets a toast and the list stays empty. onResume follows
        // onCreate and starts its own fetch without this check.
        if (Common.isNetworkAvailable(context)) {
            if (listOfPackage.isEmpty()) fetchContentFromServer(msisdn)
            else Log.e("tag", "--- size: " + listOfPackage.size)
        } else showToast(context, "Please connect to internet")
        binding.pageTitle.text = "Subscription"

        binding.backBtn.setOnClickListener { onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Runs the session check for this screen, then reloads the packs, so a return from the
            // login screen opened by loginCheck shows current data. Exceptions from either step
            // are logged, not shown.
            Common.LoginCheck(this, Constant.SUBSCRIPTION, false).execute()
            fetchContentFromServer(msisdn)
        } catch (ex: Exception) {
            Log.e("tag", ex.message.toString())
        }
    }

    /**
     * Shows the progress bar and asks getPackage for this phone's packs. A failure or non-2xx
     * reply hides the bar and shows failedTv. A 2xx reply shows noteTv and replaces listOfPackage,
     * but an adapter and status text are set only when the list has at least one entry. A 2xx
     * reply with no body makes the !! below throw.
     */
    private fun fetchContentFromServer(msisdn: String) {
        binding.progressBarA.visibility = View.VISIBLE
        myApi.getPackage(msisdn).enqueue(object : Callback<SubscriptionPackageItem> {
            override fun onFailure(call: Call<SubscriptionPackageItem>, t: Throwable) {
                Log.e("tag", "done play time post" + t.message)
                binding.progressBarA.visibility = View.GONE
                binding.failedTv.visibility = View.VISIBLE
            }

            override fun onResponse(call: Call<SubscriptionPackageItem>, response: Response<SubscriptionPackageItem>) {
                if (response.isSuccessful) {
                    binding.progressBarA.visibility = View.GONE
                    binding.noteTv.visibility = View.VISIBLE
                    val item = response.body()!!
                    listOfPackage = item.packagesHistoryItem
                    if (listOfPackage.size > 0) {
                        Log.e("tag", "--- size: " + listOfPackage.size)
                        // A new adapter is built for every non-empty response and receives the
                        // onCreate snapshots of playStatus and packCode.
                        myAdapter = PackageAdapter(applicationContext, listOfPackage,
                            object : OnItemClickListener {
                                override fun onItemClickListener(view: View?, position: Int) {
                                    // The dialogs opened in this handler return at once, so the
                                    // bar is hidden again on the last line before the user
                                    // answers.
                                    binding.progressBarA.visibility = View.VISIBLE
                                    val msisdn = sessionManager.getPhone()
                                    val packageHistory = listOfPackage[position]
                                    // The chosen pack name is stored before the user confirms
                                    // anything.
                                    sessionManager.setPackage(packageHistory.pack_name)
                                    // A session play status of 1 counts as subscribed: the bottom
                                    // sheet reports it and no subscribe dialog opens.
                                    if (sessionManager.getPlayStatus() == 1) setMsisdnNotFoundDyalog("You already subscribed!!", "subStatus")
                                    else setOtpAllartDyalog(msisdn, listOfPackage[position])

                                    binding.progressBarA.visibility = View.GONE
                                }
                            }, object : OnItemClickListenerUbSub {
                                // Opens the unsubscribe confirmation for the pack in the clicked
                                // row.
                                override fun OnItemClickListenerUbSub(itemView: View?, position: Int) {
                                    setAllartDyalog(listOfPackage[position])
                                }
                            }, playStatus, packCode)
                        binding.subscriptionRVA.adapter = myAdapter
                        // A subscribed user sees the stored pack text; anyone else sees the prompt
                        // to subscribe.
                        if (sessionManager.getPlayStatus() == 1) {
                            binding.subscriptionStatusTv.text = sessionManager.getPackText()
                        } else {
                            binding.subscriptionStatusTv.text = "Subscribe any pack to enjoy more video"
                        }
                        binding.subscriptionStatusTv.visibility = View.VISIBLE
                    }
                } else {
                    binding.progressBarA.visibility = View.GONE
                    binding.failedTv.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Asks the user to confirm leaving the given pack. Confirm creates pd and passes it to
     * unSubCall, which dismisses it on every outcome; any exception inside the confirm handler is
     * dropped without a message. Cancel only closes the dialog.
     */
    internal fun setAllartDyalog(packagesHistory: PackagesHistory) {
        MaterialAlertDialogBuilder(this).setTitle(Html.fromHtml("<font color='#8FC033'>Unsubscription</font>"))
            .setMessage("Are you sure want to unsubscribe from " + packagesHistory.pack_name + " pack?")
            .setPositiveButton("Confirm") { dialog, which ->
                try {
                    pd = ProgressDialog(this@SubscriptionActivity, 0)
                    pd.setMessage("Sending UnSubscription Request ...")
                    pd.isIndeterminate = false
                    // The user can close the progress dialog with back; the request still runs and
                    // its callbacks still call dismiss.
                    pd.setCancelable(true)
                    pd.show()
                    unSubCall(pd, packagesHistory)
                } catch (ex: Exception) {
                }
            } // On pressing cancel button
            .setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }.create().show()
    }

    /**
     * Same confirmation pattern as setAllartDyalog, for subscribing. currentmsisdn is the session
     * phone read when the row was clicked, and loginCheck decides from it whether to log in first.
     */
    internal fun setOtpAllartDyalog(currentmsisdn: String, packagesHistory: PackagesHistory) {
        MaterialAlertDialogBuilder(this).setTitle(Html.fromHtml("<font color='#8FC033'>Subscription</font>"))
            .setMessage("Are you sure want to subscribe from " + packagesHistory.pack_name + " pack?")
            .setPositiveButton("Confirm") { dialog, which ->
                try {
                    pd = ProgressDialog(this@SubscriptionActivity, 0)
                    pd.setMessage("Sending Subscription Request ...")
                    pd.isIndeterminate = false
                    pd.setCancelable(true)
                    pd.show()
                    loginCheck(currentmsisdn, packagesHistory)

                } catch (ex: Exception) {
                }
            }
            .setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }.create().show()
    }

    /**
     * Device details filled by initDeviceInfo and sent only with the unsubscribe request; deviceId
     * stays null until initDeviceInfo sets it.
     */
    private var deviceId: String? = null
    private var imei = ""
    private var imsi = ""
    private var softwareVersion = ""
    private var simSerialNumber = ""
    private var brand = ""
    private var model = ""
    private var operator = ""
    private var operatorName = ""
    private var release = ""
    private var sdkVersion = 0
    private var versionCode = 0
    /**
     * Gathers device details, then sends usSubscription with the session phone and those details.
     * The surrounding try covers only building and enqueuing the call, not the callbacks that run
     * later. Every path, whether success, non-2xx, network failure or exception, dismisses the
     * dialog passed in.
     */
    private fun unSubCall(dialog: ProgressDialog, packageHistory: PackagesHistory) {
        try {
            initDeviceInfo()
            // deviceId must be set by initDeviceInfo. If it is still null, the !! throws, the
            // catch below tells the user and no request is sent.
            val unSubInfo = myApi.usSubscription(sessionManager.getPhone(), deviceId!!, imei, imsi, softwareVersion, simSerialNumber,
                operator, operatorName, brand, model, release, sdkVersion.toString(), versionCode.toString())
            unSubInfo.enqueue(object : Callback<List<UnSubResponse>?> {
                override fun onResponse(call: Call<List<UnSubResponse>?>, response: Response<List<UnSubResponse>?>) {
                    if (response.isSuccessful) {
                        // On success, the first list element carries the new play value and the
                        // server's message.
                        val unSubResponse = response.body()!![0]
                        sessionManager.setPlayStatus(unSubResponse.play)
                        // Stores the new play status and refreshes the session, then replaces this
                        // screen with MainActivity. The toast uses the application context, so it
                        // still shows after finish().
                        Common.LoginCheck(applicationContext, "", false).execute()
                        startActivity(Intent(applicationContext, MainActivity::class.java))
                        finish()
                        Toast.makeText(applicationContext, unSubResponse.response, Toast.LENGTH_LONG).show()
                        dialog.dismiss()
                    } else {
                        Toast.makeText(applicationContext, "Something wrong! try again", Toast.LENGTH_LONG).show()
                        dialog.dismiss()
                    }
                }

                override fun onFailure(call: Call<List<UnSubResponse>?>, t: Throwable) {
                    Toast.makeText(applicationContext, "Something wrong! try again", Toast.LENGTH_LONG).show()
                    dialog.dismiss()
                }
            })
        } catch (ex: Exception) {
            Log.d("TAG", "Error while retreving deviceId ")
            Toast.makeText(applicationContext, "Something wrong! try again", Toast.LENGTH_LONG).show()
            dialog.dismiss()
        }
    }

    /**
     * An empty phone means nobody is logged in: the login screen opens with type "login" and the
     * progress indicators close. Otherwise the MSISDN lookup and the subscription request are both
     * started.
     */
    private fun loginCheck(currentmsisdn: String, packagesHistory: PackagesHistory) {
        if (currentmsisdn.length == 0) {
            val intent = Intent(applicationContext, AuthActivity::class.java)
            intent.putExtra("type", "login")
            startActivity(intent)
            binding.progressBarA.visibility = View.GONE
            pd.dismiss()
        } else {
            try {
                msisdnCheck(packagesHistory)
                // Both msisdnCheck and subRequest only enqueue calls, so subRequest is sent
                // without waiting for the MSISDN lookup. It uses the session phone.
                subRequest(packagesHistory.sub_pack)
            } catch (ex: Exception) {
                Log.e("tag", ex.message.toString())
            }
        }
    }

    /**
     * Asks the server to send an OTP to the session phone. A 2xx reply whose status contains
     * "success", matched as a substring and not by equality, opens the info popup with the server
     * message; any other status shows that message as a toast. A non-2xx reply only hides the bar.
     */
    private fun requestForOtp(packagesHistory: PackagesHistory) {
        binding.progressBarA.visibility = View.VISIBLE
        val call = myApi.sendOTP(sessionManager.getPhone())
        call.enqueue(object : Callback<OtpRequestResponse> {
            override fun onFailure(call: Call<OtpRequestResponse>, t: Throwable) {
                Log.e("tag", "done play time post" + t.message)
                showToast(applicationContext, getString(R.string.something_wrong))
                binding.progressBarA.visibility = View.GONE
            }

            override fun onResponse(call: Call<OtpRequestResponse>, response: Response<OtpRequestResponse>) {
                if (response.isSuccessful) {
                    val otpRequestResponse = response.body()!!
                    val status = otpRequestResponse.status!!
                    if (status.contains("success")) otpSendPopup(otpRequestResponse.message!!)
                    else showToast(applicationContext, otpRequestResponse.message!!)
                }
                binding.progressBarA.visibility = View.GONE
            }
        })
    }

    /**
     * Requests the MSISDN details from the second client. A network failure shows a short toast; a
     * 2xx reply reads the first list element.
     */
    private fun msisdnCheck(packages: PackagesHistory) {
        val call = apiService.getMsisdn()
        call.enqueue(object : Callback<List<MsisdnResponse>?> {
            override fun onResponse(call: Call<List<MsisdnResponse>?>, response: Response<List<MsisdnResponse>?>) {
                if (response.isSuccessful) {
                    val msisdnResponse = response.body()!![0]
                    msisdnResponse.infotext
                    msisdnResponse.msisdn
                    msisdnResponse.network
                    msisdnResponse.hlrurl
                }
            }

            override fun onFailure(call: Call<List<MsisdnResponse>?>, t: Throwable) {
                Toast.makeText(applicationContext, "Something wrong! try again", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Subscribes the session phone to the given pack code through getSDP. A play value of 1 in the
     * first reply element counts as active: a toast, then MainActivity replaces this screen. Any
     * other value, or null, shows the server's response text in the popup. pd and the bar close on
     * every outcome; a non-2xx reply does nothing more.
     */
    private fun subRequest(subPack: String) {
        binding.progressBarA.visibility = View.VISIBLE
        // The phone may have been logged in since onCreate.
        msisdn = sessionManager.getPhone()
        // The API instance is fetched again from the RetrofitClient singleton before the call.
        myApi = RetrofitClient.getInstance(this).getAPi()
        myApi.getSDP(msisdn, subPack).enqueue(object : Callback<List<SubResponse>> {
            override fun onFailure(call: Call<List<SubResponse>>, t: Throwable) {
                Toast.makeText(applicationContext, "Something wrong! try again", Toast.LENGTH_SHORT).show()
                binding.progressBarA.visibility = View.GONE
                pd.dismiss()
            }

            override fun onResponse(call: Call<List<SubResponse>>, response: Response<List<SubResponse>>) {
                if (response.isSuccessful) {
                    val subResponses = response.body()!!
                    val subRes = subResponses[0]
                    val play = subRes.play
                    if (play != null && play.toInt() == 1) {
                        showToast(applicationContext, "Subscription Successful")
                        startActivity(Intent(applicationContext, MainActivity::class.java))
                        finish()
                    }
                    // Shows the server's response text when the subscription did not become
                    // active; the screen stays for it.
                    else otpSendPopup(subRes.response.toString())
                    // Runs on both 2xx paths, even after finish(), because finish() only schedules
                    // the activity's end; the reload sends the phone refreshed above.
                    Common.LoginCheck(applicationContext, "", false).execute()
                    fetchContentFromServer(msisdn)
                }
                pd.dismiss()
                binding.progressBarA.visibility = View.GONE
            }
        })
    }

    /**
     * Fills the device fields in one of two ways depending on API level. Above 22, that is API 23
     * and later, deviceId is ANDROID_ID and the phone-state identifiers are the literal "no
     * access". At 22 and below, they come from TelephonyManager, with ANDROID_ID as the fallback
     * deviceId. Any exception is logged and leaves the remaining fields at their previous values.
     */
    @SuppressLint("HardwareIds")
    private fun initDeviceInfo() {
        try {
            mTelephony = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (Build.VERSION.SDK_INT > 22) {
                deviceId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
                imsi = "no access"
                imei = "no access"
                softwareVersion = "no access"
                simSerialNumber = "no access"
                // Operator code and name come from TelephonyManager on both branches.
                operator = mTelephony.networkOperator
                operatorName = mTelephony.networkOperatorName
                brand = Build.BRAND
                model = Build.MODEL
                release = Build.VERSION.RELEASE
                sdkVersion = Build.VERSION.SDK_INT
                // The app's own version code is read from its package info; getPackageInfo on its
                // own package name is not expected to fail.
                val pInfo = packageManager.getPackageInfo(packageName, 0)
                versionCode = pInfo.versionCode
            } else {
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                // The telephony device ID is used when present; otherwise ANDROID_ID takes its
                // place.
                if (mTelephony.deviceId != null) {
                    deviceId = mTelephony.deviceId
                } else {
                    deviceId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
                }
                imsi = mTelephony.subscriberId
                imei = mTelephony.deviceId
                softwareVersion = mTelephony.deviceSoftwareVersion!!
                simSerialNumber = mTelephony.simSerialNumber
                operator = mTelephony.networkOperator
                operatorName = mTelephony.networkOperatorName
                brand = Build.BRAND
                model = Build.MODEL
                release = Build.VERSION.RELEASE
                sdkVersion = Build.VERSION.SDK_INT
                val pInfo = packageManager.getPackageInfo(packageName, 0)
                versionCode = pInfo.versionCode
            }
        } catch (ex: Exception) {
            Log.e("tag", "Exception " + ex.message)
        }
    }

    /**
     * One bottom sheet instance, created with the activity, is reused by every call below.
     */
    var bottomSheetDialogFragment: PopupBottomSheetFragment = PopupBottomSheetFragment()
    /**
     * Shows the bottom sheet, then attaches a bundle holding infoText and type; the only shown
     * caller passes "subStatus" with the already-subscribed message.
     */
    internal fun setMsisdnNotFoundDyalog(infoText: String?, type: String) {
        bottomSheetDialogFragment.show(supportFragmentManager, bottomSheetDialogFragment.tag)
        val bundle = Bundle()
        bundle.putString("infoText", infoText)
        bundle.putString("type", type)
        bottomSheetDialogFragment.arguments = bundle
    }

    @SuppressLint("SetTextI18n")
    private fun otpSendPopup(infoText: String) {
        val alertDialog = MaterialAlertDialogBuilder(this)
        val view = layoutInflater.inflate(R.layout.otp_send_layout, null)
        val okBtn = view.findViewById<Button>(R.id.okBtn)
        val infoTV = view.findViewById<TextView>(R.id.infoText)
        alertDialog.setView(view)
        val dialog = alertDialog.create()
        dialog.setCancelable(false)
        infoTV.text = infoText
        okBtn.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Collects an OTP in a dialog that only its buttons can close. Submit requires exactly four
     * characters: "123" shows a toast and leaves the dialog open, while "1234" is sent with the
     * dialog to requestToVirifyOtp. Cancel closes it.
     */
    private fun setVerifyOtpPopup(packagesHistory: PackagesHistory) {
        val alertDialog = MaterialAlertDialogBuilder(this)
        val view = layoutInflater.inflate(R.layout.otp_varify_layout, null)
        val submitBtn = view.findViewById<Button>(R.id.submitBtn)
        val cancelBtn = view.findViewById<Button>(R.id.cancelBtn)
        val otpPinView = view.findViewById<OTPTextView>(R.id.otpPinView)
        alertDialog.setView(view)
        val dialog = alertDialog.create()
        dialog.setCancelable(false)
        submitBtn.setOnClickListener {
            val otp = otpPinView.otp.toString()
            if (otp.length != 4) showToast(applicationContext, "Input Valid OTP")
            else requestToVirifyOtp(otp, packagesHistory, dialog)
        }
        cancelBtn.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Sends the OTP with the session phone to verifyOTP. On a 2xx reply, a status that does not
     * contain "success" shows the server message as a toast; in every case the bar is hidden
     * afterwards.
     */
    private fun requestToVirifyOtp(otp: String, packagesHistory: PackagesHistory, dialog: AlertDialog) {
        binding.progressBarA.visibility = View.VISIBLE
        val call = myApi.verifyOTP(sessionManager.getPhone(), otp)
        call.enqueue(object : Callback<OtpRequestResponse> {
            override fun onFailure(call: Call<OtpRequestResponse>, t: Throwable) {
                Log.e("tag", "done play time post" + t.message)
                showToast(applicationContext, getString(R.string.something_wrong))
                binding.progressBarA.visibility = View.GONE
            }

            override fun onResponse(call: Call<OtpRequestResponse>, response: Response<OtpRequestResponse>) {
                if (response.isSuccessful) {
                    val otpRequestResponse = response.body()!!
                    val status = otpRequestResponse.status!!
                    // A status containing "success" produces no message here; a network failure
                    // shows the generic error string instead.
                    if (!status.contains("success")) showToast(applicationContext, otpRequestResponse.message!!)
                }
                binding.progressBarA.visibility = View.GONE
            }
        })
    }
}
