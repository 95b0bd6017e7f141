/*
 * Finds the main screen's drawer and wraps its included content layout in a binding of its own.
 */
package com.obdafen.teleflix.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.drawerlayout.widget.DrawerLayout
import com.obdafen.teleflix.R

/** The views of R.layout.activity_main. */
class ActivityMainBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val drawerLayout: DrawerLayout = root.findViewById(R.id.drawer_layout)
    /**
     * The included root must carry the id contentMain. Its views are then found only under that
     * root, by ContentMainBinding.
     */
    val contentMain: ContentMainBinding = ContentMainBinding(component, root.findViewById(R.id.contentMain))
}
