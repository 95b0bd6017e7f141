package com.obdafen.teleflix.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.obdafen.teleflix.R

/** The views of R.layout.fragment_more. */
class FragmentMoreBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val comediesTV: TextView = root.findViewById(R.id.comediesTV)
    val dramaTV: TextView = root.findViewById(R.id.dramaTV)
    val healthEduTV: TextView = root.findViewById(R.id.healthEduTV)
    val logoutTV: TextView = root.findViewById(R.id.logoutTV)
    val movieTV: TextView = root.findViewById(R.id.movieTV)
    val msisdnTextTv: TextView = root.findViewById(R.id.msisdnTextTv)
    val msisdnTv: TextView = root.findViewById(R.id.msisdnTv)
    val musicTV: TextView = root.findViewById(R.id.musicTV)
    val myAccountTV: TextView = root.findViewById(R.id.myAccountTV)
    val myListTV: TextView = root.findViewById(R.id.myListTV)
    val profileLayout: LinearLayout = root.findViewById(R.id.profileLayout)
    val tvShowTV: TextView = root.findViewById(R.id.tvShowTV)
    val view2: View = root.findViewById(R.id.view2)
}
