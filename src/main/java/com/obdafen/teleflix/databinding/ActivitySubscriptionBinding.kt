package com.obdafen.teleflix.databinding

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.obdafen.teleflix.R

/** The views of R.layout.activity_subscription. */
class ActivitySubscriptionBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val backBtn: ImageView = root.findViewById(R.id.backBtn)
    val failedTv: TextView = root.findViewById(R.id.failedTv)
    val noteTv: TextView = root.findViewById(R.id.noteTv)
    val pageTitle: TextView = root.findViewById(R.id.pageTitle)
    val progressBarA: ProgressBar = root.findViewById(R.id.progressBarA)
    val subscriptionRVA: RecyclerView = root.findViewById(R.id.subscriptionRVA)
    val subscriptionStatusTv: TextView = root.findViewById(R.id.subscriptionStatusTv)
}
