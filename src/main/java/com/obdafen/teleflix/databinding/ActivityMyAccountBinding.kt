/*
 * Finds the account screen's back button, header title, pack text, progress bar, list and two
 * containers once, when the binding is built. Each id must exist under root, or construction
 * throws.
 */
package com.obdafen.teleflix.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.obdafen.teleflix.R

/** The views of R.layout.activity_my_account. */
class ActivityMyAccountBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val backBtnIv: ImageView = root.findViewById(R.id.backBtnIv)
    /**
     * contentLayout and emptyLayout are found the same way; this class sets the visibility of
     * neither.
     */
    val contentLayout: LinearLayout = root.findViewById(R.id.contentLayout)
    val emptyLayout: LinearLayout = root.findViewById(R.id.emptyLayout)
    val packSubTv: TextView = root.findViewById(R.id.packSubTv)
    val pageHeaderTitleTv: TextView = root.findViewById(R.id.pageHeaderTitleTv)
    val progressBarMain: ProgressBar = root.findViewById(R.id.progressBarMain)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
}
