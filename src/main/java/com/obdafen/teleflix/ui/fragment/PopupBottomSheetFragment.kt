/*
 * Shows a message sheet whose optional button either opens the subscription screen or logs the
 * device out, depending on the "type" argument. onCreateView inflates the layout once and keeps
 * it, and onViewCreated reads the "infoText" and "type" arguments and wires the close and action
 * buttons. For logout, initDeviceInfo fills the device fields first. logoutRequest then sends
 * those fields with the session's phone, password and msisdn flag. On a "success" result the
 * callback clears the session and finishes the activity.
 */
package com.obdafen.teleflix.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity

import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.response.auth.LogoutResponse
import com.obdafen.teleflix.databinding.FragmentPopupBottomSheetBinding
import com.obdafen.teleflix.ui.activity.MainActivity
import com.obdafen.teleflix.ui.activity.SubscriptionActivity
import com.obdafen.teleflix.utils.Constant
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showToast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PopupBottomSheetFragment : BottomSheetDialogFragment() {
    var binding: FragmentPopupBottomSheetBinding? = null
    private var mView: View? = null
    var sessionManager: SessionManager?=null
    private var apiInterface: ApiInterface? =null
    var infoText:String? = ""
    var type:String? = ""
    /**
     * These device fields are filled only by initDeviceInfo and read only by logoutRequest. Any
     * field set before initDeviceInfo throws keeps its new value, and every later field keeps the
     * default shown here.
     */
    private var imei: String = ""
    private var imsi: String = ""
    private var deviceId: String? = null
    private var softwareVersion: String = ""
    private var simSerialNumber: String = ""
    private var brand: String = ""
    private var model: String = ""
    private var operator: String = ""
    private var operatorName: String = ""
    private var mTelephony: TelephonyManager? = null
    private var release: String = ""
    private var sdkVersion = 0
    private var versionCode = 0
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only the first call inflates; later calls return the same mView and binding, so state
        // set on the views in an earlier showing stays.
        if (mView == null)
        {
            binding = DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_popup_bottom_sheet, container, false
            )
            mView = binding!!.root
        }
        // A sheet shown again takes its kept view out of the earlier dialog first.
        (mView!!.parent as? ViewGroup)?.removeView(mView)
        return mView
    }
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(requireActivity())
        apiInterface = RetrofitClient.getInstance(requireActivity()).getAPi()
        // Read the popup message and type from the arguments
        val bundle = arguments
        if (bundle != null) {
            infoText = bundle.getString("infoText")
            type = bundle.getString("type")
        }
        // An empty or missing message leaves the layout's own text in place.
        if (!infoText.isNullOrEmpty()) {
            binding!!.messageTv.text = infoText
        }
        // These are substring matches, and the subscription check comes first, so a type
        // containing both words shows "Subscription". Any type matching neither hides the button,
        // leaving only the close icon.
        if (type!!.contains(Constant.SUBSCRIPTION))
        {
            binding!!.button.text = "Subscription"
        } else if (type!!.contains("logout"))
        {
            binding!!.button.text = "Logout"
        } else
        {
            binding!!.button.visibility = View.GONE
        }
        binding!!.closeiV.setOnClickListener {
            // Closing a sheet whose type contains "subStatus" also starts MainActivity before
            // dismissing; any other type just dismisses.
            if (type!!.contains("subStatus"))
            {
                val intent = Intent(
                    activity,
                    MainActivity::class.java
                )
                requireActivity().startActivity(intent)
            }
            dismiss()
        }
        binding!!.button.setOnClickListener {
            if (type!!.contains(Constant.SUBSCRIPTION))
            {
                // Opens SubscriptionActivity and finishes the hosting activity, so the user cannot
                // go back to it.
                val intent = Intent(activity,SubscriptionActivity::class.java)
                activity?.startActivity(intent)
                activity?.finish()
            } else if (type!!.contains("logout"))
            {
                // initDeviceInfo has to run before logoutRequest, which reads the fields it fills.
                initDeviceInfo()
                logoutRequest(requireActivity())
            } else
            {
                dismiss()
            }
            // The sheet is dismissed after every branch, including right after the logout request
            // is queued, so the callback works through the passed-in activity alone.
            dismiss()
        }
    }
    private fun logoutRequest(activity: FragmentActivity)
    {
        // The arguments go in the order deviceLogOut declares, with sdkVersion and versionCode
        // sent as text and the literal "logout" last. For example, on SDK 30 with versionCode 12
        // the call sends "30" and "12".
        apiInterface!!.deviceLogOut(sessionManager!!.getPhone(),sessionManager!!.getPassword()!!,deviceId!!,imei,imsi,softwareVersion,
            simSerialNumber,operator,operatorName,brand,model,release,sdkVersion.toString(),versionCode.toString(),sessionManager!!.getIsMsisdn()!!,"logout")
            .enqueue(object : Callback<List<LogoutResponse>> {
                override fun onFailure(call: Call<List<LogoutResponse>>, t: Throwable) {
                    Log.e("tag","Exception "+t.message)
                    activity.showToast(activity.getString(R.string.something_wrong))

                }

                override fun onResponse(call: Call<List<LogoutResponse>>, response:Response<List<LogoutResponse>>) {
                    if (response.isSuccessful) {
                        // The body is a list, and only its first element is read.
                        val resp = response.body()!!
                        val responseData = resp[0]
                        // Only a result of exactly "success" clears the session; any other result,
                        // or a non-successful HTTP status, shows the generic error toast.
                        if (responseData.result == "success")
                        {
                            Log.e("tag",responseData.changetext)
                            // The session is cleared before the toast and finish, so an exception
                            // in that try block is only logged and the logout still holds.
                            sessionManager!!.logout()
                            try {
                                activity.showToast(responseData.changetext)
                                activity.finish()
                            } catch (e: Exception) {
                                Log.e("tag",e.toString())
                            }
                        } else
                        {
                            activity.showToast(activity.getString(R.string.something_wrong))
                        }
                    } else
                    {
                        activity.showToast(activity.getString(R.string.something_wrong))
                    }
                }
            })
    }
    private fun initDeviceInfo() {
        try {
            mTelephony = requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // From SDK 23 upward, the telephony identifiers are not read. They are sent as the
            // literal "no access", and deviceId comes from ANDROID_ID instead.
            if (Build.VERSION.SDK_INT > 22) {
                deviceId = Settings.Secure.getString(requireActivity().contentResolver, Settings.Secure.ANDROID_ID)
                imsi = "no access"
                imei = "no access"
                softwareVersion = "no access"
                simSerialNumber = "no access"
                operator = mTelephony!!.networkOperator
                operatorName = mTelephony!!.networkOperatorName
                brand = Build.BRAND
                model = Build.MODEL
                release = Build.VERSION.RELEASE
                sdkVersion = Build.VERSION.SDK_INT
                versionCode = requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0).versionCode
            } else {
                ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_PHONE_STATE)
                // On older SDKs, ANDROID_ID is used only when the telephony device id is null.
                deviceId = if (mTelephony!!.deviceId != null) {
                    mTelephony!!.deviceId
                } else {
                    Settings.Secure.getString(requireActivity().contentResolver, Settings.Secure.ANDROID_ID)
                }
                imsi = mTelephony!!.subscriberId
                imei = mTelephony!!.deviceId
                // The other telephony values are assigned as they come back; deviceSoftwareVersion
                // is asserted non-null here.
                softwareVersion = mTelephony!!.deviceSoftwareVersion!!
                simSerialNumber = mTelephony!!.simSerialNumber
                operator = mTelephony!!.networkOperator
                operatorName = mTelephony!!.networkOperatorName
                brand = Build.BRAND
                model = Build.MODEL
                release = Build.VERSION.RELEASE
                sdkVersion = Build.VERSION.SDK_INT
                versionCode = requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0).versionCode
            }
        } catch (e: java.lang.Exception) {
            // Any failure is only logged, so logoutRequest still runs with whatever fields were
            // set up to that point.
            Log.e("tag","Exception "+e.message)
        }
    }

}
