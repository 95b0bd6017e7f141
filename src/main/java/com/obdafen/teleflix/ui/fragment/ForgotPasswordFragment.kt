/*
 * Lets a user request a password reset by phone number. When the view is created, it pre-fills the
 * number field, gathers device and network details into fields, and wires the buttons. Pressing
 * the button validates the number and sends it with those details as a "forget" request. Success
 * swaps LoginFragment into loginFragmentContainer and shows the server message, while any error
 * restores the form for another try. The details are read on a path that depends on the SDK level,
 * and sendPassword later relies on the fields filled here.
 */
package com.obdafen.teleflix.ui.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.response.auth.SignupResponse
import com.obdafen.teleflix.databinding.FragmentForgotPasswordBinding
import com.obdafen.teleflix.utils.Common
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordFragment : Fragment() {

    /**
     * Assigned only in onCreateView; every later use dereferences it with !!, so it must not be
     * touched before the view exists.
     */
    var binding: FragmentForgotPasswordBinding?=null
    private var mView: View?=null
    private var apiInterface: ApiInterface? = null
    private lateinit var sessionManager: SessionManager

    private var mTelephony: TelephonyManager? = null
    private var deviceId: String? = null
    private var imei: String = ""
    private var imsi: String = ""
    private var softwareVersion: String = ""
    private var simSerialNumber: String = ""
    private var operator: String = ""
    private var operatorName: String = ""
    private var brand: String = ""
    private var model: String = ""
    private var release: String = ""
    private var sdkVersion: Int = 0
    private var versionCode: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // getView() is still null while onCreateView runs, so a new binding is inflated on every
        // call and mView is replaced.
        if (view==null)
        {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_forgot_password, container, false)
            mView = binding!!.root
        }
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // general initialization
        sessionManager = SessionManager(requireActivity())

        apiInterface = RetrofitClient.getInstance(requireActivity()).getAPi()
        mTelephony = requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // mobile textBox initialization
        binding!!.textInputLayout.hint = "Teletalk Number"
        // The "880" prefix is typed for the user, and the selection moves the cursor to the end
        // (position 3) so typing continues after it.
        binding!!.loginPhoneET.setText("880")
        binding!!.loginPhoneET.setSelection(binding!!.loginPhoneET.text!!.length)

        /**
         * Retrieving Device IMEI Number
         */
        try {

            // LOLLIPOP_MR1 is API 22, so this branch covers API 23 and up. Hardware and SIM
            // identifiers are set to "no access", and ANDROID_ID becomes deviceId.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deviceId = Settings.Secure.getString(requireActivity().applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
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
                // Falls back to ANDROID_ID when the telephony device id is null.
                deviceId = if (mTelephony!!.deviceId != null) {
                    mTelephony!!.deviceId
                } else {
                    Settings.Secure.getString(requireActivity().applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
                }

                imsi = mTelephony!!.subscriberId
                imei = mTelephony!!.deviceId
                // Without READ_PHONE_STATE, onViewCreated returns here, so the click listeners
                // below are never attached. softwareVersion, the SIM serial and the later fields
                // also keep their initial empty or zero values.
                if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
                softwareVersion = mTelephony!!.deviceSoftwareVersion
                simSerialNumber = mTelephony!!.simSerialNumber
                operator = mTelephony!!.networkOperator
                operatorName = mTelephony!!.networkOperatorName
                brand = Build.BRAND
                model = Build.MODEL
                release = Build.VERSION.RELEASE
                sdkVersion = Build.VERSION.SDK_INT
                versionCode = requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0).versionCode
            }

        } catch (e: Exception) {
            // Any exception is only logged. Fields set before it keep their values, the rest stay
            // at their defaults, and setup continues with the listeners.
            Log.d("TAG", "Error while retreving deviceId ")
        }

        binding!!.forgotBTN.setOnClickListener {
            if (Common.isNetworkAvailable(requireActivity())) {
                sendPassword()
            } else {
                requireActivity().showToast(getString(R.string.connect_net))
            }
        }

        binding!!.titleTv.setOnClickListener {
            requireActivity().onBackPressed()
        }
        // The toggle reuses the title's click handler, so both go back.
        binding!!.ivToggle.setOnClickListener {
            binding!!.titleTv.performClick()
        }
    }

    private fun sendPassword() {
        val phone = binding!!.loginPhoneET.text.toString()

        // The pre-filled "880" passes the emptiness check, so a number left at the prefix is
        // caught by the "BD" region validation instead.
        if (TextUtils.isEmpty(phone)) {
            requireActivity().showToast("Phone number is empty")
        } else if (!Common.isValidPhoneNumber(phone, "BD")) {
            requireActivity().showToast("Please enter valid mobile number")
        } else {
            // Hiding the form and showing the spinner blocks repeat taps. Both error callbacks
            // reverse these three changes.
            binding!!.textInputLayout.visibility = View.GONE
            binding!!.forgotBTN.visibility = View.GONE
            binding!!.spinKit.visibility =View.VISIBLE

            // The phone is reformatted before sending, and the two integer fields are sent as
            // strings alongside the collected device details.
            apiInterface!!.forgotPassword(
                    "forget",
                    Common.phoneFormattingForLogin(phone),
                    deviceId!!,
                    imei, imsi, softwareVersion, simSerialNumber, operator, operatorName, brand, model,
                    release, sdkVersion.toString(), versionCode.toString()
            )
                    .enqueue(object : Callback<SignupResponse> {
                        override fun onResponse(call: Call<SignupResponse>, response: Response<SignupResponse>) {
                            if (activity == null) return // the screen was left while the request ran
                            if (response.isSuccessful) {
                                val responsePos = response.body()!!
                                // On success the spinner is never reset, because this fragment's
                                // view is replaced by LoginFragment.
                                fragmentManager!!.beginTransaction()
                                        .replace(R.id.loginFragmentContainer, LoginFragment(), "LoginFragment")
                                        .commit()
                                activity!!.showToast(responsePos.message)

                            } else {
                                // A non-2xx response shows a retry message and brings the input
                                // and button back.
                                activity!!.showToast(getString(R.string.try_again))
                                binding!!.spinKit.visibility =View.GONE
                                binding!!.textInputLayout.visibility = View.VISIBLE
                                binding!!.forgotBTN.visibility = View.VISIBLE
                            }
                        }

                        // A network or parsing failure is handled like a non-2xx response, and its
                        // message is also logged.
                        override fun onFailure(call: Call<SignupResponse>, t: Throwable) {
                            if (activity == null) return // the screen was left while the request ran
                            activity!!.showToast(getString(R.string.try_again))
                            Log.e("tag", "Exception " + t.message)
                            binding!!.spinKit.visibility =View.GONE
                            binding!!.textInputLayout.visibility = View.VISIBLE
                            binding!!.forgotBTN.visibility = View.VISIBLE
                        }
                    })

        }
    }
}
