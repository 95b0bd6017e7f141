package com.obdafen.teleflix.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obdafen.teleflix.R
import com.obdafen.teleflix.ui.fragment.LoginFragment
import com.obdafen.teleflix.ui.fragment.RegisterFragment

/**
 * Hosts the account screens: the extra "type" is "login" for LoginFragment, "signup" for
 * RegisterFragment.
 */
class AuthActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        if (savedInstanceState == null) {
            val fragment = if (intent.getStringExtra("type") == "signup") RegisterFragment() else LoginFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.loginFragmentContainer, fragment, fragment.javaClass.simpleName)
                .commit()
        }
    }
}
