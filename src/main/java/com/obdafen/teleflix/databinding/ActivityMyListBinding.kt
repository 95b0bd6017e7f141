package com.obdafen.teleflix.databinding

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.obdafen.teleflix.R

/** The views of R.layout.activity_my_list. */
class ActivityMyListBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val backBtn: ImageView = root.findViewById(R.id.backBtn)
    val emptyTextTv: TextView = root.findViewById(R.id.emptyTextTv)
    val groupErrorSeeAll: View = root.findViewById(R.id.groupErrorSeeAll)
    val pageHeaderTitle: TextView = root.findViewById(R.id.pageHeaderTitle)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
}
