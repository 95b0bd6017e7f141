package com.obdafen.teleflix.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.obdafen.teleflix.R

/** The views of R.layout.fragment_popup_bottom_sheet. */
class FragmentPopupBottomSheetBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val button: Button = root.findViewById(R.id.button)
    val closeiV: ImageView = root.findViewById(R.id.closeiV)
    val messageTv: TextView = root.findViewById(R.id.messageTv)
}
