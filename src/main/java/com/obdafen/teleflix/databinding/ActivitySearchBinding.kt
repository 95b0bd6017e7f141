package com.obdafen.teleflix.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.obdafen.teleflix.R

/** The views of R.layout.activity_search. */
class ActivitySearchBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val errorTv: TextView = root.findViewById(R.id.errorTv)
    val groupError: View = root.findViewById(R.id.groupError)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val progressBarBottom: ProgressBar = root.findViewById(R.id.progressBarBottom)
    val resultLayout: FrameLayout = root.findViewById(R.id.resultLayout)
    val searchGroup: View = root.findViewById(R.id.searchGroup)
    val searchListRv: RecyclerView = root.findViewById(R.id.searchListRv)
}
