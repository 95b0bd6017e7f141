package com.obdafen.teleflix.databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.obdafen.teleflix.R

/** The views of R.layout.fragment_home. */
class FragmentHomeBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val errorTv: TextView = root.findViewById(R.id.errorTv)
    val groupError: View = root.findViewById(R.id.groupError)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val recyclerViewHome: RecyclerView = root.findViewById(R.id.recyclerViewHome)
}
