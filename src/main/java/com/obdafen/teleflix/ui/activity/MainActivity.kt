/*
 * Hosts the app's main screen: a navigation drawer, a bottom navigation bar and a frame that swaps
 * between home, movie and more fragments, plus an app bar whose title text, logo image and
 * visibility change with each tab. onCreate wires the drawer header, bottom bar and toolbar
 * buttons, then shows either the stored phone number or the login and sign-up area. While the
 * session flag says the messaging token has not been sent, it fetches the Firebase token, gathers
 * device info and posts both through Retrofit. Bottom-bar taps and back presses both go through
 * setFragment1, which records the shown fragment in contentFragment. onBackPressed reads that
 * field to choose between returning to home and the double-tap exit.
 */
package com.obdafen.teleflix.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.api.response.notification.SendToken
import com.obdafen.teleflix.databinding.ActivityMainBinding
import com.obdafen.teleflix.notification.Configuration
import com.obdafen.teleflix.ui.fragment.HomeFragment
import com.obdafen.teleflix.ui.fragment.MoreFragment
import com.obdafen.teleflix.ui.fragment.MovieFragment
import com.obdafen.teleflix.utils.Common
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showLogE
import com.obdafen.teleflix.utils.showToast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.messaging.FirebaseMessaging
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registered with the drawer's NavigationView in onCreate, so drawer menu taps arrive in
 * onNavigationItemSelected.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    lateinit var mLayoutManager: LinearLayoutManager
    var myApi: ApiInterface? = null
    var binding: ActivityMainBinding? = null
    var bottomNav: BottomNavigationView? = null
    var sessionManager: SessionManager? = null

    /**
     * A single instance reused by every back press that returns to home; it is separate from the
     * instance added in onCreate and from those created on bottom-bar taps.
     */
    private val homeFragment = HomeFragment()

    /**
     * Tracks which fragment type is in frameLayout; onBackPressed branches on it, so any fragment
     * swap that skips updating it makes back act as if the old screen were still shown.
     */
    private var contentFragment: Fragment? = null

    var fragment: Fragment? = null

    var tag = ""

    var state: Parcelable? = null

    /**
     * While true, a back press on home only shows the exit hint. It stays false for 2000 ms after
     * that hint, and a second press in that window leaves the app.
     */
    private var doubleBackToExitPressedOnce = true
    private var mDrawerLayout: DrawerLayout? = null
    private lateinit var loginBtn: TextView
    private lateinit var headerSignUpBtn: MaterialButton
    private lateinit var accountNumber: TextView
    private lateinit var rootLayUser: LinearLayout
    private lateinit var accountNumberText: TextView
    private lateinit var rootLay: LinearLayout
    private lateinit var loginLay: LinearLayout

    /**
     * Its backStackEntryCount is what lets onBackPressed handle non-home fragments.
     */
    var fm: FragmentManager = supportFragmentManager

    private var reviewManager: ReviewManager? = null
    /**
     * Set to true by the movie, subscribe and more tabs and to false by the home tab.
     */
    private var isBack = false

    /**
     * These device fields stay empty or zero until initDeviceInfo fills them; only deviceId, brand
     * and model go into the token upload.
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
    private var mTelephony: TelephonyManager? = null
    /**
     * Null until initDeviceInfo sets it; displayFirebaseId unwraps it with !!, so initDeviceInfo
     * must run and assign it first.
     */
    private var deviceId: String? = null


    /**
     * binding must be set first, because the bottom-bar handlers, setOpenDrawer and
     * setSearchAction all reach views through binding!!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setContentView
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        // Create a ReviewManager instance
        reviewManager = ReviewManagerFactory.create(this)


        // For Drawer
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        mDrawerLayout = findViewById(R.id.drawer_layout)
        // The login, account and sign-up views sit in the drawer's first header view, not the
        // activity layout, so they must be looked up on the header.
        val headerView: View = navigationView.getHeaderView(0)
        loginBtn = headerView.findViewById(R.id.headerLoginBtn)
        accountNumber = headerView.findViewById(R.id.tv_msisdn)
        // Bound to the same view as accountNumber.
        accountNumberText = headerView.findViewById(R.id.tv_msisdn)
        rootLayUser = headerView.findViewById(R.id.rootLayUser)
        rootLay = headerView.findViewById(R.id.rootLay)
        loginLay = headerView.findViewById(R.id.loginLay)
        headerSignUpBtn = headerView.findViewById(R.id.headerSignUpBtn)

        //for bottom nav
        bottomNav = findViewById(R.id.mainBottomNavView)

        // A null bundle means a first launch. On recreation the FragmentManager restores the
        // fragment itself, and adding another would stack a second one, so the restored fragment
        // is read back instead. On first launch contentFragment gets a fresh HomeFragment rather
        // than the added one; onBackPressed only checks its type.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.frameLayout, HomeFragment(), "HomeFragment")
                .commit()
            contentFragment = HomeFragment()
        } else {
            contentFragment = supportFragmentManager.findFragmentById(R.id.frameLayout)
        }

        //init Retrofit
        myApi = RetrofitClient.getInstance(this@MainActivity).getAPi()
        sessionManager = SessionManager(this@MainActivity)

        // Returning true marks the tapped item as selected. The subscribe tab returns false, so
        // the bar keeps the previous tab highlighted while SubscriptionActivity opens on top.
        bottomNav!!.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_movie -> {
                    binding!!.contentMain.titleTv.text = "Movie"
                    binding!!.contentMain.titleTv.visibility = View.VISIBLE
                    binding!!.contentMain.ivTitleImage.visibility = View.GONE
                    binding!!.contentMain.appbarLay.visibility = View.VISIBLE
                    this.isBack = true
                    fragment = MovieFragment()
                    setFragment1(fragment!!)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_home -> {
                    binding!!.contentMain.titleTv.visibility = View.GONE
                    binding!!.contentMain.ivTitleImage.visibility = View.VISIBLE
                    binding!!.contentMain.appbarLay.visibility = View.VISIBLE
                    // Reads FRAGMENT_TAG from a new HomeFragment instance and keeps it in tag.
                    tag = HomeFragment().FRAGMENT_TAG
                    isBack = false
                    fragment = HomeFragment()
                    setFragment1(fragment!!)
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.navigation_subscribe -> {
                    binding!!.contentMain.titleTv.visibility = View.GONE
                    binding!!.contentMain.ivTitleImage.visibility = View.VISIBLE
                    startActivity(Intent(this@MainActivity, SubscriptionActivity::class.java))
                    binding!!.contentMain.appbarLay.visibility = View.VISIBLE
                    this.isBack = true

                    return@setOnNavigationItemSelectedListener false
                }

                R.id.navigation_more -> {
                    binding!!.contentMain.titleTv.visibility = View.GONE
                    binding!!.contentMain.ivTitleImage.visibility = View.VISIBLE
                    this.isBack = true
                    // Only the more tab hides the whole app bar; a back press from it makes the
                    // bar visible again.
                    binding!!.contentMain.appbarLay.visibility = View.GONE
                    fragment = MoreFragment()
                    setFragment1(fragment!!)
                    return@setOnNavigationItemSelectedListener true
                }


            }
            return@setOnNavigationItemSelectedListener false
        }

        // A non-empty stored phone counts as signed in, so the header shows the number; an empty
        // one shows the login and sign-up area.
        if (sessionManager!!.getPhone().length > 0) {
            rootLay.visibility = View.GONE
            rootLayUser.visibility = View.VISIBLE
            accountNumber.text = sessionManager!!.getPhone()
        } else {
            rootLay.visibility = View.VISIBLE
            rootLayUser.visibility = View.GONE

        }

        // Both header actions close the drawer and open AuthActivity, passing "type" as "login"
        // here and "signup" for the button below.
        loginLay.setOnClickListener {
            mDrawerLayout!!.closeDrawer(Gravity.START)
            val gotoAuth = Intent(this@MainActivity, AuthActivity::class.java)
            gotoAuth.putExtra("type", "login")
            startActivity(gotoAuth)

        }

        headerSignUpBtn.setOnClickListener {
            mDrawerLayout!!.closeDrawer(Gravity.START)
            val gotoAuth = Intent(this@MainActivity, AuthActivity::class.java)
            gotoAuth.putExtra("type", "signup")
            startActivity(gotoAuth)
        }

        this.setSearchAction()
        this.setOpenDrawer()

        // Runs only when the flag equals exactly "no". After a successful upload sets it to "yes",
        // later launches skip both the token upload and the topic subscription.
        if (sessionManager!!.getFirebaseDeviceidIsSend() == "no") {
            displayFirebaseId()
            subscribeNotification()

        }

    }


    /**
     * Starts two independent async tasks. The first only logs the token, and the second subscribes
     * to the global topic. Neither changes the session flag.
     */
    private fun subscribeNotification() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            val token = if (it.isSuccessful) it.result else null
            Log.e("tag", "token- $token")
        }
        FirebaseMessaging.getInstance().subscribeToTopic(Configuration.TOPIC_GLOBAL)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.e("tag", "Global topic subscription successful")
                } else {
                    Log.e(
                        "tag",
                        "Global topic subscription failed. Error: ${task.exception?.localizedMessage}"
                    )
                }
            }
    }

    /**
     * Chain: token task, network check, initDeviceInfo, then the POST. The flag becomes "yes" only
     * when the first list element's result is "success". For example, a body of one element with
     * result "success" stores "yes", while one with "fail" stores "no", so the next onCreate tries
     * again. A failed HTTP status or onFailure leaves the flag as it was.
     */
    private fun displayFirebaseId() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e("tag", "getInstanceId failed", task.exception)
                return@OnCompleteListener
            }
            val token = task.result
            Log.e("tag", "Token=> $token")
            if (Common.isNetworkAvailable(this@MainActivity)) {

                // Must run before the call, because deviceId, brand and model are read from the
                // fields it fills.
                this.initDeviceInfo()
                myApi!!.sendFirebaseGCMid(
                    "android",
                    sessionManager!!.getPhone(), token!!,
                    deviceId!!, brand, model
                )
                    .enqueue(object : Callback<List<SendToken?>?> {
                        override fun onResponse(
                            call: Call<List<SendToken?>?>?,
                            response: Response<List<SendToken?>?>
                        ) {
                            if (response.isSuccessful) {
                                // Only the first element decides the outcome; an empty list or a
                                // null body makes get(0) or the !! throw.
                                if (response.body()
                                        ?.get(0)!!.result == "success"
                                ) {
                                    sessionManager!!.setFirebaseDeviceidIsSend("yes")
                                    Log.e("tag", "Token uploaded success")
                                } else {
                                    sessionManager!!.setFirebaseDeviceidIsSend("no")
                                    Log.e("tag", "Token uploaded failed")
                                }
                            } else {
                                Log.e("tag", "API call failed")
                            }
                        }

                        override fun onFailure(call: Call<List<SendToken?>?>?, t: Throwable) {
                            // Shown with the application context, since this callback runs after
                            // the request completes.
                            showToast(applicationContext, "Something went wrong")
                            Log.e("tag", "Error: " + t.message)
                        }
                    })
            } else {
                Log.e("tag", "No internet")
            }
        })
    }

    private fun setOpenDrawer() {
        // Opens the drawer from the left edge with animation.
        binding!!.contentMain.ivToggle.setOnClickListener {
            binding!!.drawerLayout.openDrawer(Gravity.LEFT, true)
        }
    }


    /**
     * The search icon in the toolbar simply starts SearchActivity; no data is passed.
     */
    private fun setSearchAction() {
        binding!!.contentMain.ivSearch.setOnClickListener {
            startActivity(Intent(this@MainActivity, SearchActivity::class.java))
        }
    }

    /**
     * replace swaps out whatever fragment is in frameLayout for the given one. contentFragment is
     * updated only if no exception is thrown before that assignment; any exception is logged with
     * a "Bottom nav" prefix.
     */
    private fun setFragment1(fragment: Fragment) {
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frameLayout, fragment)
            transaction.commit()
            transaction.addToBackStack(fragment.tag)
            transaction.setCustomAnimations(
                android.R.animator.fade_in,
                android.R.animator.fade_out
            )
            contentFragment = fragment
        } catch (e: Exception) {
            showLogE("Bottom nav" + e.message)
        }
    }

    /**
     * Asks Play for review info. On success it launches the in-app review flow and ignores its
     * result; on failure it shows the fallback dialog instead.
     */
    private fun showRateApp() {

        reviewManager!!.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                val reviewInfo = request.result;
                reviewManager!!.launchReviewFlow(this@MainActivity, reviewInfo!!)
                    .addOnCompleteListener {

                    }
            } else {
                showRateAppFallbackDialog()
            }
        }

    }

    /**
     * All three buttons and the dismiss listener have empty handlers, so any choice just closes
     * the dialog.
     */
    private fun showRateAppFallbackDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.rate_app_title)
            .setMessage(R.string.rate_app_message)
            .setPositiveButton(R.string.rate_btn_pos) { _, _ -> }
            .setNegativeButton(R.string.rate_btn_neg) { _, _ -> }
            .setNeutralButton(R.string.rate_btn_nut) { _, _ -> }
            .setOnDismissListener { }
            .show()
    }

    /**
     * Runs every time the activity returns to the foreground, including after AuthActivity or
     * SubscriptionActivity close. Without a network it shows the connect_net message instead of
     * the login check.
     */
    override fun onResume() {
        super.onResume()

        if (Common.isNetworkAvailable(this))
            Common.LoginCheck(this, "", true).execute()
        else
            showToast(this, this.getString(R.string.connect_net))


    }

    /**
     * On home, the press goes to the double-tap exit. Otherwise, with a non-empty back stack, the
     * app bar gets its home look and homeFragment is shown. For example, a press from movie makes
     * the bar and logo visible, hides the title, and sets contentFragment to HomeFragment, so the
     * next press reaches the exit hint. With an empty back stack on a non-home fragment, nothing
     * happens, because super is never called.
     */
    override fun onBackPressed() {
        when {
            contentFragment is HomeFragment -> {
                setDoubleTapExit()
            }
            fm.backStackEntryCount > 0 -> {
                when (contentFragment) {
                    is HomeFragment -> {
                        setDoubleTapExit()
                    }
                    is MoreFragment -> {
                        binding!!.contentMain.appbarLay.visibility = View.VISIBLE
                        binding!!.contentMain.titleTv.visibility = View.GONE
                        binding!!.contentMain.ivTitleImage.visibility = View.VISIBLE
                        setFragment1(homeFragment)

                    }
                    is MovieFragment -> {
                        binding!!.contentMain.appbarLay.visibility = View.VISIBLE
                        binding!!.contentMain.titleTv.visibility = View.GONE
                        binding!!.contentMain.ivTitleImage.visibility = View.VISIBLE
                        setFragment1(homeFragment)
                    }
                    else -> {
                        binding!!.contentMain.appbarLay.visibility = View.VISIBLE
                        binding!!.contentMain.titleTv.visibility = View.GONE
                        binding!!.contentMain.ivTitleImage.visibility = View.VISIBLE
                        if (contentFragment !is HomeFragment) {
                            setFragment1(homeFragment)
                        }
                    }
                }

            }

        }
    }

    /**
     * An open drawer is closed first, and that press does not count toward exit. With the drawer
     * closed, a press at 0 s shows the hint. A second press at 1 s finishes the activity and moves
     * the task to the back. A press at 3 s instead finds the flag already reset at 2 s and shows
     * the hint again.
     */
    private fun setDoubleTapExit() {
        when {
            mDrawerLayout!!.isDrawerOpen(GravityCompat.START) -> mDrawerLayout!!.closeDrawer(GravityCompat.START)
            else -> {
                when {
                    doubleBackToExitPressedOnce -> {
                        doubleBackToExitPressedOnce = false
                        Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show()
                        // The no-argument Handler uses the current thread's looper, which is the
                        // main thread here, so the reset runs on the UI thread.
                        Handler().postDelayed({ doubleBackToExitPressedOnce = true }, 2000)
                    }
                    else -> {
                        finish()
                        moveTaskToBack(true)
                    }
                }
            }
        }
    }

    /**
     * Always returns true, so the tapped item is shown as selected. The help, license, privacy and
     * version items share InfoActivity and tell it apart by the "type" and "title" extras. The
     * version item is the only one that leaves the drawer open.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.nav_Subscription -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.START)
                startActivity(Intent(applicationContext, SubscriptionActivity::class.java))
            }
            R.id.nav_feedback -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.START)
                startActivity(Intent(applicationContext, FeedBackActivity::class.java))
            }
            R.id.nav_help -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.START)
                val intent = Intent(applicationContext, InfoActivity::class.java)
                intent.putExtra("type", "help")
                intent.putExtra("title", "Help")
                startActivity(intent)
            }
            R.id.nav_licence -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.START)
                val intent = Intent(applicationContext, InfoActivity::class.java)
                intent.putExtra("type", "license")
                intent.putExtra("title", "License")
                startActivity(intent)

            }
            R.id.nav_privacy -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.START)
                val intent = Intent(applicationContext, InfoActivity::class.java)
                intent.putExtra("type", "privacy")
                intent.putExtra("title", "Privacy Policy")
                startActivity(intent)
            }

            R.id.nav_rateus -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.START)
                showRateApp()
            }
            R.id.nav_version -> {
                val intent = Intent(this@MainActivity, InfoActivity::class.java)
                intent.putExtra("type", "info")
                intent.putExtra("title", "Version")
                startActivity(intent)
            }


        }
        return true
    }

    /**
     * On API 23 and above, ANDROID_ID is used as deviceId and the SIM and IMEI fields are set to
     * "no access". On 22 and below, they are read from TelephonyManager, and deviceId falls back
     * to ANDROID_ID when the telephony id is null.
     */
    private fun initDeviceInfo() {
        mTelephony = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Any exception is only logged; the fields not yet reached keep their earlier values, and
        // deviceId may still be null.
        try {
            if (Build.VERSION.SDK_INT > 22) {
                //Runs on 23 and greater devices
                val androidId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
                deviceId = androidId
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
                versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
            } else {
                //Runs on 22 and lower devices; the permission check result is not used
                ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_PHONE_STATE
                )
                deviceId =
                    if (mTelephony!!.deviceId != null) mTelephony!!.deviceId else Settings.Secure.getString(
                        applicationContext.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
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
                versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
            }
        } catch (e: Exception) {
            Log.e("tag", "Exception "+e.message)
        }


    }
}
