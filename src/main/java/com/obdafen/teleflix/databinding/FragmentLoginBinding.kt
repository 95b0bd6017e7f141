package com.obdafen.teleflix.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obdafen.teleflix.R

/** The views of R.layout.fragment_login. */
class FragmentLoginBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val GoSingupTV: TextView = root.findViewById(R.id.GoSingupTV)
    val copyrightTv: TextView = root.findViewById(R.id.copyrightTv)
    val forgotPassTv: TextView = root.findViewById(R.id.forgotPassTv)
    val ivToggle: ImageView = root.findViewById(R.id.ivToggle)
    val loginBTN: Button = root.findViewById(R.id.loginBTN)
    val loginPassET: TextInputEditText = root.findViewById(R.id.loginPassET)
    val loginPhoneET: TextInputEditText = root.findViewById(R.id.loginPhoneET)
    val spinKit: ProgressBar = root.findViewById(R.id.spinKit)
    val textInputLayout: TextInputLayout = root.findViewById(R.id.textInputLayout)
    val titleTv: TextView = root.findViewById(R.id.titleTv)
}
