// Stand-in for the card slider library com.github.islamkhsh (not served by any registry here):
// only the members this app calls, written for it.
package com.github.islamkhsh

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Shows the adapter's cards as pages that swipe horizontally. A CardSliderIndicator beside it in
 * the same parent follows the pages.
 */
class CardSliderViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val pager = ViewPager2(context)

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    var adapter: RecyclerView.Adapter<*>?
        get() = pager.adapter
        set(value) {
            pager.adapter = value
            val siblings = parent as? ViewGroup ?: return
            for (i in 0 until siblings.childCount) {
                (siblings.getChildAt(i) as? CardSliderIndicator)?.follow(pager)
            }
        }
}
