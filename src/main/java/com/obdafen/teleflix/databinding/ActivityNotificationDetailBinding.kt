package com.obdafen.teleflix.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.obdafen.teleflix.R

/** The views of R.layout.activity_notification_detail. */
class ActivityNotificationDetailBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val body: TextView = root.findViewById(R.id.body)
    val exitAppBtn: ImageView = root.findViewById(R.id.exitAppBtn)
    val featureGraphics: ImageView = root.findViewById(R.id.featureGraphics)
    val header: TextView = root.findViewById(R.id.header)
    val moreBtn: Button = root.findViewById(R.id.moreBtn)
    val timeStamp: TextView = root.findViewById(R.id.timeStamp)
}
