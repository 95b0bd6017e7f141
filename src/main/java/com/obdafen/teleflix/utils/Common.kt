/*
 * Holds shared helpers for network checks, the app-update prompt, text sharing, phone validation
 * and formatting, and simple alert dialogs, plus the LoginCheck task that refreshes the login
 * session. LoginCheck runs in a fixed order. onPreExecute reads device details on the calling
 * thread. doInBackground then queues an asynchronous Retrofit login call with the stored phone and
 * password. The response callback writes the first returned record into SessionManager and may
 * call showAppUpdatePopup. The apiInterface field is shared state and is assigned again on every
 * LoginCheck run.
 */
package com.obdafen.teleflix.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log

import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.response.auth.LoginResponse
import com.obdafen.teleflix.model.DeviceItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object Common {
    /**
     * Stays null until LoginCheck.doInBackground assigns it; each run replaces the previous
     * instance.
     */
    private var apiInterface: ApiInterface? = null

    //Check if Internet is connected
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On API 29 and later, only cellular or Wi-Fi transports count, so a network with neither
        // (for example Ethernet-only) gives false; a null active network yields null capabilities,
        // which `== true` turns into false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return manager.getNetworkCapabilities(manager.activeNetwork)?.hasTransport(
                NetworkCapabilities.TRANSPORT_CELLULAR
            ) == true ||
                    manager.getNetworkCapabilities(manager.activeNetwork)?.hasTransport(
                        NetworkCapabilities.TRANSPORT_WIFI
                    ) == true
        else {
            // Older releases fall back to the deprecated NetworkInfo; a null result means no
            // active network and gives false.
            val mInternetInfo = manager.activeNetworkInfo
            return mInternetInfo?.isConnected == true
        }
    }

    /**
     * Shows a dialog only when newVersionCode is strictly greater than the installed version;
     * mContext must be non-null and able to host a dialog. Example: installed 41 and server 42
     * shows the dialog, while server 41 only logs.
     */
    fun showAppUpdatePopup(mContext: Context?, newVersionCode: Long, msgBody: String, enforce: Int) {
        val pInfo: PackageInfo
        var versionCode: Long = 0
        // API 28 and later read longVersionCode; earlier releases widen the int versionCode to
        // Long so both branches compare the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pInfo = mContext!!.applicationContext.packageManager
                .getPackageInfo(mContext.packageName, 0)
            versionCode = pInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            versionCode = (mContext!!.packageManager
                .getPackageInfo(mContext.packageName, 0)).versionCode.toLong()
        }
        Log.e("tag", "ver- $versionCode")
        if (newVersionCode > versionCode) {
            val materialBuilder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(mContext)
            // Only enforce == 1 makes the prompt mandatory; any other value, including 0 or a
            // negative number, gives the optional cancelable dialog.
            if (enforce == 1) {

                // Not cancelable and no negative button, so back presses and outside taps cannot
                // close it; Update is the only choice.
                materialBuilder.setCancelable(false).setTitle("Update required").setMessage(
                    msgBody
                )
                    .setPositiveButton(
                        "Update"
                    ) { _, _ ->
                        try {
                            // The market: scheme needs an app that can handle it; without one,
                            // startActivity throws and the catch swallows it so the dialog
                            // callback does not crash.
                            mContext.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.obdafen.banglalinkiportal")
                                )
                            )
                        } catch (ex: Exception) {
                            // no app available to open the store link
                        }
                    }.create().show()
            } else {
                // Optional variant: cancelable, with Cancel simply dismissing and Update opening
                // the same store link.
                materialBuilder.setCancelable(true).setTitle("Update available").setMessage(
                    msgBody
                )
                    .setNegativeButton(
                        "Cancel"
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setPositiveButton("Update") { _, _ ->
                        try {
                            mContext.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.obdafen.banglalinkiportal")
                                )
                            )
                        } catch (ex: Exception) {
                            // no app available to open the store link
                        }
                    }.create().show()
            }
        } else {
            Log.e("tag", "$newVersionCode :: -1")
        }
    }

    /**
     * Wraps a plain-text ACTION_SEND in a chooser so the user picks the target app; failures are
     * logged instead of thrown.
     */
    fun shareUrl(context: Context, subject: String, message: String) {
        try {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, message)
            context.startActivity(Intent.createChooser(sharingIntent, "Choose one"))
        } catch (e: Exception) {
            showLogE(e.message!!)
        }
    }

    // _________________ Validators _________________

    fun isValidPhoneNumber(mobile: String, cc: String): Boolean {
        // Country rules are checked in order, so a cc containing both "BD" and "MY" uses the BD
        // rule; any other cc also needs exactly 13 digits.
        return when {
            cc.contains("BD") -> {
                "^[0-9]{13}\$".toRegex().matches(mobile)
            }
            // Exactly 12 characters drawn from digits and '+', with '+' allowed anywhere; for
            // example "+60123456789" has 12 characters and passes.
            cc.contains("MY") -> {
                "^[0-9+]{12}\$".toRegex().matches(mobile)
            }
            else -> {
                "^[0-9]{13}\$".toRegex().matches(mobile)
            }
        }
    }

    //Malaysia Phone Number Formatting For Login
    fun phoneFormattingForLogin(rawPhone: String): String {
        // In a URL query a literal '+' is commonly decoded as a space, so each '+' becomes %2B:
        // "+60123456789" becomes "%2B60123456789"; other numbers pass through unchanged.
        return if (rawPhone.startsWith("+60")) {
            rawPhone.replace("+", "%2B")
        } else rawPhone
    }

    //Generic Alert Dialog
    fun alertDialog(context: Context?, title: String, msg: String, dismissText: String) {
        // A null context makes this a silent no-op rather than a crash.
        if (context != null) {
            MaterialAlertDialogBuilder(context).setTitle(title).setMessage(
                msg
            ).setNegativeButton(dismissText) { dialog, _ ->
                dialog.dismiss()
            }.create().show()
        }
    }

    /**
     * The fields are empty until onPreExecute fills them from DeviceInfo. doInBackground returns
     * as soon as the call is queued, so onPostExecute usually runs before the login response
     * arrives, and all session updates happen in the Retrofit callback.
     */
    class LoginCheck(context: Context, navigateType: String, showAppUpdatePopUp: Boolean) :
        AsyncTask<Void, Void, String>() {
        private val mContext: Context = context
        private val pageNavigateType: String = navigateType
        private val showPopUp: Boolean = showAppUpdatePopUp
        var imei: String = ""
        var imsi: String = ""
        var softwareVersion: String = ""
        var simSerialNumber: String = ""
        var brand: String = ""
        var model: String = ""
        var operator: String = ""
        var operatorName: String = ""
        var release: String = ""
        var sdkVersion = 0
        var versionCode = 0

        @SuppressLint("HardwareIds", "MissingPermission")
        var mTelephony: TelephonyManager? = null

        /**
         * Recomputed in onPreExecute from whether a password is stored.
         */
        var hasPin: String = "yes"
        var deviceId: String? = null
        val sessionManager = SessionManager(context)

        override fun doInBackground(vararg params: Void?): String? {

            // A stored password is required; the !! throws if SessionManager has none.
            val msisdnLogin = phoneFormattingForLogin(sessionManager.getPhone())
            val password = sessionManager.getPassword()!!

            // Overwrites the shared object-level apiInterface on each execution.
            apiInterface = RetrofitClient.getInstance(mContext).getAPi()
            // deviceId!! relies on onPreExecute having run first; arguments are positional, so
            // their order must match userLoginToken's parameters, and the numeric values are sent
            // as strings.
            apiInterface!!.userLoginToken(
                msisdnLogin,
                password,
                deviceId!!,
                imei,
                imsi,
                softwareVersion,
                simSerialNumber,
                operator,
                operatorName,
                brand,
                model,
                release,
                sdkVersion.toString(),
                versionCode.toString(),
                "yes"
            )
                .enqueue(object : Callback<List<LoginResponse>?> {

                    override fun onResponse(
                        call: Call<List<LoginResponse>?>,
                        response: Response<List<LoginResponse>?>
                    ) {
                        // Non-2xx responses are only logged and leave the session untouched; a
                        // null body or an empty list throws at the [0] access.
                        if (response.isSuccessful) {
                            val res: LoginResponse = response.body()!![0]
                            val enforce = res.enforce
                            // Converted once so the same Long is stored in the session and used
                            // for the update comparison.
                            val newVersion = res.currentversion!!.toLong()
                            val msisdn = res.msisdn
                            Log.e("tag", msisdn!!)

                            //SUBSCRIPTION STATUS
                            Log.e("tag", "Result: " + res.result)
                            Log.e("tag", "Result: " + res.result)
                            // Each server value is persisted in turn; the msisdn returned by the
                            // server replaces the locally stored phone.
                            sessionManager.setResultStatus(res.result)

                            sessionManager.setPackCode(res.packcode)
                            sessionManager.setPackText(res.packtext)
                            sessionManager.setPlayStatus(res.play)
                            sessionManager.setLoginToken(res.token)
                            sessionManager.setPhone(res.msisdn)
                            sessionManager.setConcurrentValue(res.concurrent)
                            sessionManager.setCurrentVersion(newVersion)

                            // audioad and consenturl must be present, or !! throws inside the
                            // callback.
                            sessionManager.setAudioAd(res.audioad!!)
                            sessionManager.setConsentUrl(res.consenturl!!)

                            //Show App update PopUp
                            if (showPopUp) {
                                showAppUpdatePopup(
                                    mContext,
                                    newVersion,
                                    res.enforcetext!!,
                                    enforce!!
                                )
                            } else {
                                Log.e("showAppUpdatePopup", "Error")
                            }
                        } else {
                            Log.e("tag", "Error..")
                        }
                    }

                    // Network or conversion failures are only logged; no session field changes.
                    override fun onFailure(call: Call<List<LoginResponse>?>, t: Throwable) {
                        Log.e("tag", "Exception " + t.message)
                    }
                })

            return status.toString()
        }

        override fun onPreExecute() {
            super.onPreExecute()

            // Uses the first DeviceItem; every copied field is force-unwrapped, so any null aborts
            // the task before the request is made.
            val dInfo: DeviceItem = DeviceInfo.getDeviceInfo(mContext)[0]
            deviceId = dInfo.deviceId!!
            imsi = dInfo.deviceIMSI!!
            imei = dInfo.deviceIMEI!!
            softwareVersion = dInfo.deviceSoftwareVersion!!
            simSerialNumber = dInfo.deviceSimSerialNumber!!
            operator = dInfo.deviceOperator!!
            operatorName = dInfo.deviceOperatorName!!
            brand = dInfo.deviceBrand!!
            model = dInfo.deviceModel!!
            release = dInfo.deviceRelease!!
            sdkVersion = dInfo.deviceSdkVersion
            versionCode = dInfo.deviceVersionCode

            val password = sessionManager.getPassword()!!
            if (password != "") {
                hasPin = "no"
            } else {
                hasPin = "yes"
            }
            Log.e("tag", "pre")
        }

        /**
         * Only logs; it fires once doInBackground returns, independent of the pending login
         * callback.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            Log.e("tag", "post ")

        }
    }
}
