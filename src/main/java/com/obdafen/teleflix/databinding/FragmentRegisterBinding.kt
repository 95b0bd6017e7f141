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

/** The views of R.layout.fragment_register. */
class FragmentRegisterBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val ivToggle: ImageView = root.findViewById(R.id.ivToggle)
    val loginTv: TextView = root.findViewById(R.id.loginTv)
    val registerBTN: Button = root.findViewById(R.id.registerBTN)
    val registerPhoneET: TextInputEditText = root.findViewById(R.id.registerPhoneET)
    val spinKit: ProgressBar = root.findViewById(R.id.spinKit)
    val textInputLayout: TextInputLayout = root.findViewById(R.id.textInputLayout)
    val titleTv: TextView = root.findViewById(R.id.titleTv)
}
