/*
 * Finds the info screen's four device TextViews, errorTv, the llAppinfo container and the progress
 * bar once, as the binding is built.
 */
package com.obdafen.teleflix.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.obdafen.teleflix.R

/** The views of R.layout.activity_info. */
class ActivityInfoBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    /**
     * deviceApi, deviceBrand, deviceModel and deviceVersion are plain TextViews; this class sets
     * no text on them.
     */
    val deviceApi: TextView = root.findViewById(R.id.deviceApi)
    val deviceBrand: TextView = root.findViewById(R.id.deviceBrand)
    val deviceModel: TextView = root.findViewById(R.id.deviceModel)
    val deviceVersion: TextView = root.findViewById(R.id.deviceVersion)
    val errorTv: TextView = root.findViewById(R.id.errorTv)
    val llAppinfo: LinearLayout = root.findViewById(R.id.llAppinfo)
    val progressBarMain: ProgressBar = root.findViewById(R.id.progressBarMain)
}
