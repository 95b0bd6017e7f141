/*
 * Shows a phone-number sign-up form, gathers device and network details when its view is created,
 * and sends them with the number to ApiInterface.signUp when the button is pressed. onCreateView
 * inflates the layout once and then reuses the same root. onViewCreated then sets up
 * SessionManager, the API client and TelephonyManager, fills the device fields and wires the click
 * listeners. signUp reads those fields and is reached only through a listener set there. While the
 * request runs, the form is hidden behind a progress view; success swaps in LoginFragment, and an
 * error status or failure shows the form again.
 */
package com.obdafen.teleflix.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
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
import androidx.fragment.app.FragmentManager

import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.response.auth.SignupResponse
import com.obdafen.teleflix.databinding.FragmentRegisterBinding
import com.obdafen.teleflix.utils.Common
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showToast

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterFragment : Fragment() {

    lateinit var binding: FragmentRegisterBinding
    /**
     * Holds the root from the first inflation, so that when the fragment comes back from the back
     * stack it reuses the same view, binding and typed text instead of inflating new ones.
     */
    private var mView: View? = null

    private var sessionManager: SessionManager? = null
    private var apiInterface: ApiInterface? = null
    /**
     * The values sent with the sign-up request. The strings start empty and deviceId starts null,
     * and each keeps its start value if reading it throws before it is set.
     */
    private var deviceId: String? = null
    private var mTelephony: TelephonyManager? = null
    private var imei = ""
    private var imsi: String = ""
    private var softwareVersion: String = ""
    private var simSerialNumber: String = ""
    private var brand: String = ""
    private var model: String = ""
    private var operator: String = ""
    private var operatorName: String = ""
    private var release: String = ""
    private var sdkVersion = 0
    private var versionCode = 0

    @SuppressLint("HardwareIds")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mView == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_register, container, false)
            mView = binding.root
        }
        return mView

    }

    @SuppressLint("HardwareIds", "NewApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sessionManager = SessionManager(requireActivity())
        apiInterface = RetrofitClient.getInstance(requireActivity()).getAPi()

        mTelephony = requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        binding.textInputLayout.hint = "Teletalk Number"
        // Prefills the country prefix and moves the cursor to the end so the user types only the
        // rest of the number. A kept view keeps what was typed.
        if (binding.registerPhoneET.text.isNullOrEmpty()) binding.registerPhoneET.setText("880")
        binding.registerPhoneET.setSelection(binding.registerPhoneET.text!!.length)

        try {
            // From API 23 on, only ANDROID_ID, operator, build and app version are read. The SIM
            // and subscriber fields get the fixed text "no access" instead of being read from
            // TelephonyManager.
            if (Build.VERSION.SDK_INT > 22) {
                deviceId = Settings.Secure.getString(
                    requireActivity().applicationContext.contentResolver,
                    Settings.Secure.ANDROID_ID
                )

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
                // The version code comes from this app's own PackageInfo, with flags 0.
                versionCode = requireActivity().packageManager.getPackageInfo(
                    requireActivity().packageName, 0
                ).versionCode
            } else {
                ActivityCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.READ_PHONE_STATE
                )

                // The telephony device ID is used when it is present; when it is null, ANDROID_ID
                // from Settings.Secure takes its place.
                deviceId = if (mTelephony!!.deviceId != null) {
                    mTelephony!!.deviceId
                } else {
                    Settings.Secure.getString(
                        requireActivity().applicationContext.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                }
                imsi = mTelephony!!.subscriberId
                imei = mTelephony!!.deviceId
                softwareVersion = mTelephony!!.deviceSoftwareVersion!!
                simSerialNumber = mTelephony!!.simSerialNumber
                operator = mTelephony!!.networkOperator
                operatorName = mTelephony!!.networkOperatorName
                brand = Build.BRAND
                model = Build.MODEL
                release = Build.VERSION.RELEASE
                sdkVersion = Build.VERSION.SDK_INT
                versionCode = requireActivity().packageManager.getPackageInfo(
                    requireActivity().packageName, 0
                ).versionCode

            }

        } catch (e: Exception) {
            // Any exception stops the filling at that point. Fields set before it keep their
            // values, later ones keep their start values, and the error is only logged.
            Log.d("TAG", "Error while retreving deviceId ")
        }

        // signUp runs only when Common reports a network; otherwise the user sees just a toast.
        binding.registerBTN!!.setOnClickListener {
            if (Common.isNetworkAvailable(requireActivity())) signUp() else showToast(
                requireContext(),
                "Please connect to internet"
            )
        }

        binding.loginTv.setOnClickListener {
            // Clears the whole back stack, then puts a new LoginFragment in the container without
            // adding this step to the back stack.
            requireFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            requireFragmentManager().beginTransaction()
                .replace(R.id.loginFragmentContainer, LoginFragment(), "LoginFragment")
                .commit()
        }

        binding.titleTv.setOnClickListener{
            requireActivity().onBackPressed()
        }

        // The toggle icon forwards its tap to the title, so both act as the activity's back press.
        binding.ivToggle.setOnClickListener {
            binding.titleTv.performClick()
        }
    }


    private fun signUp() {
        // The checks run in order: empty, then not valid for region BD. With only the prefilled
        // 880 left, the text is not empty, so it falls to the BD check. Only the last branch
        // contacts the server.
        val phone: String = binding.registerPhoneET.text.toString()
        if (TextUtils.isEmpty(phone)) {
            showToast(requireActivity(), "Phone number is empty")
        } else if (!Common.isValidPhoneNumber(phone, "BD")) {
            showToast(requireActivity(), "Please enter valid mobile number")
        } else {

            // Hiding the form and button while spinKit shows keeps the request from being sent
            // twice. Each callback outcome that still has an activity either replaces this screen
            // or restores these views.
            binding.textInputLayout.visibility = View.INVISIBLE
            binding.registerBTN.visibility = View.INVISIBLE
            binding.spinKit.visibility = View.VISIBLE

            // Only the phone number is reformatted, by Common.phoneFormattingForLogin. The other
            // values go as stored, and the two ints become strings.
            val call =
                apiInterface!!.signUp(
                    Common.phoneFormattingForLogin(phone),
                    deviceId!!,

                    imei!!,
                    imsi!!,
                    softwareVersion,
                    simSerialNumber,
                    operator!!,
                    operatorName!!,
                    brand!!,
                    model!!,
                    release!!,
                    sdkVersion.toString(),
                    versionCode.toString()
                )

            // Retrofit runs the request in the background and, on Android, delivers these
            // callbacks on the main thread, so they can touch the views directly.
            call.enqueue(object : Callback<SignupResponse> {
                override fun onResponse(
                    call: Call<SignupResponse>,
                    response: Response<SignupResponse>
                ) {
                    if (activity == null) return // the screen was left while the request ran

                    if (response.isSuccessful) {

                        // On a 2xx status, LoginFragment replaces this screen in the same
                        // container and the body's message is shown as a toast.
                        val apiResponse = response.body()!!
                        fragmentManager!!
                            .beginTransaction()
                            .replace(R.id.loginFragmentContainer, LoginFragment(), "LoginFragment")
                            .commit()

                        showToast(requireActivity(), apiResponse.message)

                    } else {
                        // A non-2xx status shows no message. It only brings the form back, with
                        // spinKit set to GONE, so the user can try again.
                        binding.textInputLayout.visibility = View.VISIBLE
                        binding.registerBTN.visibility = View.VISIBLE
                        binding.spinKit.visibility = View.GONE
                    }

                }

                override fun onFailure(call: Call<SignupResponse>, t: Throwable) {
                    if (activity == null) return // the screen was left while the request ran
                    // A network-level failure shows the try_again text, logs the throwable's
                    // message and restores the form in the same way as an error status.
                    showToast(requireActivity(), getString(R.string.try_again))
                    Log.e("tag", "Exception " + t.message)
                    binding.spinKit.visibility = View.GONE
                    binding.textInputLayout.visibility = View.VISIBLE
                    binding.registerBTN.visibility = View.VISIBLE
                }
            })
        }

    }
}
