/*
 * Runs the log-in screen. When its view is created it reads device and telephony details into
 * fields, pre-fills the phone box and wires the buttons. Pressing log-in checks the network,
 * validates the phone number and password, then sends both with the stored device details to the
 * log-in API. The fields of the first returned entry are saved in SessionManager, and a "success"
 * result opens MainActivity in a fresh task. loginNetworkCall reads the device fields filled in
 * onViewCreated, so that method must run before any log-in.
 */
package com.obdafen.teleflix.ui.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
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
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.response.auth.LoginResponse
import com.obdafen.teleflix.databinding.FragmentLoginBinding
import com.obdafen.teleflix.ui.activity.MainActivity
import com.obdafen.teleflix.utils.Common
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showToast

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginFragment: Fragment() {

    /**
     * Null until onCreateView inflates the layout, and the same instance is kept for as long as
     * mView is cached.
     */
    var binding : FragmentLoginBinding? = null
    private var apiInterface: ApiInterface? = null

    private var sessionManager: SessionManager? = null

    /**
     * Caches the inflated root so that when the fragment comes back from the back stack,
     * onCreateView returns the same view and binding instead of inflating again.
     */
    private var mView: View? = null
    private var mTelephony: TelephonyManager? = null
    private var deviceId: String? = null
    /**
     * These device details start as empty strings or zero. They are sent in that state if
     * onViewCreated does not fill them.
     */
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


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates only on the first call. Later calls reuse the cached view, so any text typed
        // earlier stays in place.
        if (mView == null) {
            // Inflate the layout for this fragment
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_login, container, false)

            mView = binding!!.root
        }

        return mView
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        sessionManager = SessionManager(requireActivity())
        apiInterface = RetrofitClient.getInstance(requireActivity()).getAPi()
        mTelephony = requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        binding!!.textInputLayout.hint = "Teletalk Number"
        // Pre-fills the 880 prefix, and the next line moves the cursor to its end so typing
        // continues after it.
        binding!!.loginPhoneET.setText("880")
        binding!!.loginPhoneET.setSelection(binding!!.loginPhoneET.text!!.length)

        try {
            // Above API 22 the permission-guarded telephony identifiers are not read. Each one is
            // set to "no access" and the secure ANDROID_ID becomes deviceId.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deviceId = Settings.Secure.getString(requireActivity().applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
                imsi = "no access"
                imei = "no access"
                softwareVersion = "no access"
                simSerialNumber = "no access"
                operator = mTelephony!!.networkOperator
                operatorName = mTelephony!!.networkOperatorName
                brand = android.os.Build.BRAND
                model = android.os.Build.MODEL
                release = android.os.Build.VERSION.RELEASE
                sdkVersion = Build.VERSION.SDK_INT
                versionCode = requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0).versionCode
            } else {
                // On API 22 and below, the telephony device id is used when it is non-null.
                // Otherwise the secure ANDROID_ID is used.
                deviceId = if (mTelephony!!.deviceId != null) mTelephony!!.deviceId else Settings.Secure.getString(requireActivity().applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
                imsi = mTelephony!!.subscriberId
                imei = mTelephony!!.deviceId
                if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
                softwareVersion = mTelephony!!.deviceSoftwareVersion
                simSerialNumber = mTelephony!!.simSerialNumber
                operator = mTelephony!!.networkOperator
                operatorName = mTelephony!!.networkOperatorName
                brand = android.os.Build.BRAND
                model = android.os.Build.MODEL
                release = android.os.Build.VERSION.RELEASE
                sdkVersion = Build.VERSION.SDK_INT
                versionCode = requireActivity().getPackageManager().getPackageInfo(requireActivity().packageName, 0).versionCode
            }
        } catch (e: Exception) {
            Log.d("TAG", "Error while retreving deviceId ")
        }
        

        // The log-in goes ahead only when Common reports a network. Otherwise a toast is shown and
        // nothing is sent.
        binding!!.loginBTN.setOnClickListener{
            if (Common.isNetworkAvailable(requireActivity())) {
                login()
            } else {
                requireActivity().showToast(getString(R.string.connect_net))
            }
        }

        val year: Int = Calendar.getInstance()[Calendar.YEAR]

        binding!!.copyrightTv.text = "EBS © $year"

        // Replaces this screen inside loginFragmentContainer and adds the change to the back
        // stack, so Back returns to the log-in screen.
        binding!!.GoSingupTV.setOnClickListener {
            requireFragmentManager().beginTransaction()
                .replace(R.id.loginFragmentContainer, RegisterFragment(), "RegisterFragment").addToBackStack(null).commit()
        }

        binding!!.forgotPassTv.setOnClickListener {
            // Passes clickType "login" as an argument to ForgotPasswordFragment before it replaces
            // this screen.
            val bundle = Bundle()
            bundle.putString("clickType", "login")

            val fragment = ForgotPasswordFragment()
            fragment.arguments = bundle

            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.loginFragmentContainer,  fragment, "ForgotPasswordFragment").addToBackStack(null).commit()
        }

        binding!!.titleTv.setOnClickListener {
            requireActivity().finish()
        }

        // The toggle icon does the same as tapping the title, which finishes the activity.
        binding!!.ivToggle.setOnClickListener {
            binding!!.titleTv.performClick()
        }


    }

    /**
     * Checks run in a fixed order: empty phone, then the BD validity check, then empty password,
     * then a password shorter than 6. Only the first failing check shows a toast. For example, the
     * pre-filled "880" with password "abc12" passes the empty-phone check and fails at the
     * validity check if Common rejects it.
     */
    private fun login(){
        val phone = binding!!.loginPhoneET.text.toString().trim()
        val pass = binding!!.loginPassET.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            requireActivity().showToast("Phone number is empty")
        } else if (Common.isValidPhoneNumber(
                phone, "BD"
            )
        ) {
            if (TextUtils.isEmpty(pass)) {
                requireActivity().showToast("Password is empty")
            } else if (pass.length < 6) {
                // The length check counts every character, so "abcdef" passes even though the
                // message speaks of digits.
                requireActivity().showToast("Password should be 6 digits")
            } else {
                if (Common.isValidPhoneNumber(
                        phone, "BD"
                    ) && phone.isNotEmpty()
                ) {
                    // The phone number is reformatted by Common before it is sent, and play is
                    // always "yes" from this screen.
                    loginNetworkCall(
                        Common.phoneFormattingForLogin(phone),
                        pass, "yes"
                    )
                    // enqueue returns at once, so the password is saved and the spinner shown
                    // before the server has answered.
                    sessionManager!!.setPassword(pass)
                    binding!!.spinKit.visibility = View.VISIBLE
                }
            }
        } else {
            requireActivity().showToast("Please enter valid mobile number")
        }
    }

    private fun loginNetworkCall(msisdn:String, pass:String, play:String){

        // Sends the phone and password with every device field. sdkVersion and versionCode go as
        // strings. The callback later hides the spinner on every path except a missing binding.
        apiInterface!!.userLoginToken(msisdn, pass, deviceId!!, imei, imsi, softwareVersion, simSerialNumber,
            operator, operatorName, brand, model, release, sdkVersion.toString(), versionCode.toString(), play).enqueue(object : Callback<List<LoginResponse>> {
                override fun onFailure(call: Call<List<LoginResponse>>, t: Throwable) {
                    if (activity == null) return // the screen was left while the request ran
                    Log.e("tag", "Error: " + t.message)
                    requireActivity().showToast("Try again later.")
                    binding!!.spinKit.visibility = View.GONE
                }

                override fun onResponse(call: Call<List<LoginResponse>>, response: Response<List<LoginResponse>>) {
                    if (activity == null) return // the screen was left while the request ran
                    binding!!.spinKit.visibility = View.GONE
                    // isSuccessful covers only HTTP 2xx codes. Any other status goes to the
                    // generic toast in the else branch.
                    if (response.isSuccessful){
                        Log.e("tag", "api called")

                        // An answer without an entry is a refused log-in.
                        val data = response.body()!!.getOrNull(0)
                        if (data == null) {
                            requireActivity().showToast("Phone number or Password incorrect. Try Again")
                            return
                        }

                        // Every field of the entry is stored before result is checked, so a
                        // refused log-in still overwrites these session values. The optional
                        // fields audioad, currentversion, consent and consenturl are stored only
                        // when non-null, and currentversion is converted to Long.
                        sessionManager!!.setResultStatus(data.result)
                        sessionManager!!.setPackCode(data.packcode)
                        sessionManager!!.setPackText(data.packtext)
                        sessionManager!!.setPlayStatus(data.play)
                        sessionManager!!.setLoginToken(data.token)
                        sessionManager!!.setPhone(data.msisdn)
                        data.audioad?.let { sessionManager!!.setAudioAd(it) }
                        sessionManager!!.setConcurrentValue(data.concurrent)
                        data.currentversion?.let { sessionManager!!.setCurrentVersion(it.toLong()) }
                        data.consent?.let { sessionManager!!.setConsentValue(it) }
                        data.consenturl?.let { sessionManager!!.setConsentUrl(it) }

                        // Only the exact string "success" marks the session as logged in.
                        if (data.result == "success"){
                            sessionManager!!.setLoggedIn()
                            val intent =  Intent(
                                activity, MainActivity::class.java
                            )
                            // Clearing the task means Back from MainActivity cannot return to this
                            // screen, and finish closes the current activity as well.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            requireActivity().startActivity(intent)
                            requireActivity().finish()
                        } else {
                            requireActivity().showToast("Phone number or Password incorrect. Try Again")
                        }
                    }else {
                        // Shows a generic toast for a non-2xx status and logs the HTTP message.
                        Toast.makeText(activity, "Something wrong! try again ", Toast.LENGTH_SHORT)
                            .show()
                        Log.e("tag", "Error.." + response.message())
                    }
                }

            })



    }
}
