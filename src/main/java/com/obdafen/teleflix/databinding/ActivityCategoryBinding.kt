/*
 * Finds the category screen's back button, list, header title and progress bar once, when the
 * binding is built, so callers read fields instead of searching the view tree.
 */
package com.obdafen.teleflix.databinding

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.obdafen.teleflix.R

/** The views of R.layout.activity_category. */
class ActivityCategoryBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    /**
     * Each field is non-null, so an id missing under root makes building the binding throw.
     */
    val backBtn: ImageView = root.findViewById(R.id.backBtn)
    val homeListRv: RecyclerView = root.findViewById(R.id.homeListRv)
    val pageHeaderTitle: TextView = root.findViewById(R.id.pageHeaderTitle)
    val progressBarMain: ProgressBar = root.findViewById(R.id.progressBarMain)
}
