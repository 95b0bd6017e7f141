/*
 * Shows the "More" menu: a profile header that reflects the stored session and a list of entries
 * that open other activities. The session helper is created in onCreate, and the layout is
 * inflated once and cached in mView. onViewCreated then reads the phone number and play status,
 * sets the header text and visibility, and wires every click listener. Category entries go through
 * performClick, while both sign-out paths open the shared bottom sheet with the "logout" type.
 */
package com.obdafen.teleflix.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.ApiInterface
import com.obdafen.teleflix.api.RetrofitClient
import com.obdafen.teleflix.databinding.FragmentMoreBinding
import com.obdafen.teleflix.ui.activity.AuthActivity
import com.obdafen.teleflix.ui.activity.CategoryActivity
import com.obdafen.teleflix.ui.activity.MovieActivity
import com.obdafen.teleflix.ui.activity.MyAccountActivity
import com.obdafen.teleflix.ui.activity.MyListActivity
import com.obdafen.teleflix.utils.SessionManager

class MoreFragment : Fragment() {

    /**
     * Set in onViewCreated from whether a phone number is stored; true sends profile taps to the
     * login screen, false opens the sign-out sheet.
     */
    private var isLoginClick = true
    private lateinit var apiInterface: ApiInterface
    var binding: FragmentMoreBinding? = null
    private var mView: View? = null
    private lateinit var sessionManager: SessionManager
    /**
     * A single sheet instance is created with the fragment and reused for every sign-out prompt.
     */
    var bottomSheetDialogFragment = PopupBottomSheetFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here so that it already exists when onViewCreated reads the phone number and
        // play status from it.
        sessionManager = SessionManager(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated once and reused when the fragment is shown again
        if (mView == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_more, container, false)
            mView = binding!!.root
        }
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        apiInterface = RetrofitClient.getInstance(requireActivity()).getAPi()
        val msisdn = sessionManager.getPhone()
        val playStatus = sessionManager.getPlayStatus()
        binding!!.msisdnTextTv.visibility = View.VISIBLE
        // An empty stored phone number means a guest session, so the header asks the user to log
        // in and the logout entry and view2 are hidden.
        if (msisdn == "") {
            binding!!.msisdnTv.text = "Guest"
            binding!!.msisdnTextTv.text = "Login/Register for best experience"
            binding!!.logoutTV.visibility = View.GONE
            binding!!.view2.visibility = View.GONE
            isLoginClick = true
        } else {
            isLoginClick = false
            // Any play status other than 1 shows the subscribe prompt under the number; with 1 the
            // secondary line is hidden and only the number remains.
            if(playStatus != 1){
                binding!!.msisdnTv.text = msisdn
                binding!!.msisdnTextTv.text = "Subscribe to enjoy more video"
            }else{
                binding!!.msisdnTv.text = msisdn
                binding!!.msisdnTextTv.visibility = View.GONE
            }

            binding!!.logoutTV.visibility = View.VISIBLE
            binding!!.view2.visibility = View.VISIBLE
        }

        binding!!.myListTV.setOnClickListener {
            startActivity(Intent(activity, MyListActivity::class.java))
        }

        binding!!.profileLayout.setOnClickListener {
            // The flag is read at tap time, so the action follows the session state from the
            // latest onViewCreated.
            if (isLoginClick) {
                val i1 = Intent(activity, AuthActivity::class.java)
                i1.putExtra("type", "login")
                startActivity(i1)
            } else {
                setLogoutBottomSheet("Are you sure to sign out?", "logout")
            }
        }

        binding!!.logoutTV.setOnClickListener {
            setLogoutBottomSheet("Are you sure to sign out?", "logout")
        }

        binding!!.myAccountTV.setOnClickListener {
            startActivity(Intent(activity, MyAccountActivity::class.java))
        }

        binding!!.tvShowTV.setOnClickListener {
            performClick("Tv Show", "category", "tvs")
        }

        binding!!.movieTV.setOnClickListener {
            startActivity(Intent(activity, MovieActivity::class.java))
        }

        binding!!.comediesTV.setOnClickListener {
            performClick("Comedies", "category", "com")
        }

        binding!!.dramaTV.setOnClickListener {
            performClick("Dramas", "category", "drm")
        }

        binding!!.musicTV.setOnClickListener {
            performClick("Music", "category", "msc")
        }

        binding!!.healthEduTV.setOnClickListener {
            performClick("Health & Education", "category", "hle")
        }
    }

    /**
     * Passes the display title, the view mode and the short category code as the "title", "view"
     * and "ct" extras for CategoryActivity.
     */
    private fun performClick(title: String, view: String, ct: String) {
        val i1 = Intent(activity, CategoryActivity::class.java)
        i1.putExtra("ct", ct)
        i1.putExtra("view", view)
        i1.putExtra("title", title)
        startActivity(i1)
    }

    /**
     * Shows the shared sheet and gives it the prompt text and action type as its "infoText" and
     * "type" arguments.
     */
    private fun setLogoutBottomSheet(infoText: String, type: String) {
        bottomSheetDialogFragment.show(requireActivity().supportFragmentManager, bottomSheetDialogFragment.tag)
        val bundle = Bundle()
        bundle.putString("infoText", infoText)
        bundle.putString("type", type)
        bottomSheetDialogFragment.arguments = bundle
    }
}
