/*
 * Finds the feedback screen's text field, send button, progress bar and imageView4 once, at
 * construction. Each id must exist under root, or building the binding throws.
 */
package com.obdafen.teleflix.databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import com.obdafen.teleflix.R

/** The views of R.layout.activity_feed_back. */
class ActivityFeedBackBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val feedbackET: EditText = root.findViewById(R.id.feedbackET)
    val imageView4: ImageView = root.findViewById(R.id.imageView4)
    val progressBarFeedBack: ProgressBar = root.findViewById(R.id.progressBarFeedBack)
    val sendBTN: Button = root.findViewById(R.id.sendBTN)
}
