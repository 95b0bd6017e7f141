package com.obdafen.teleflix.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.obdafen.teleflix.R

/** The views of R.layout.content_main. */
class ContentMainBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val appbarLay: LinearLayout = root.findViewById(R.id.appbarLay)
    val ivSearch: ImageView = root.findViewById(R.id.ivSearch)
    val ivTitleImage: ImageView = root.findViewById(R.id.ivTitleImage)
    val ivToggle: ImageView = root.findViewById(R.id.ivToggle)
    val titleTv: TextView = root.findViewById(R.id.titleTv)
}
