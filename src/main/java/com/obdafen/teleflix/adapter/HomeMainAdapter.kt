/*
 * Builds the home screen as a vertical list of rows, one per Home entry, and picks each row's
 * layout from the entry's contentviewtype. Type 4 rows fill a card slider pager through
 * BannerAdapter. Types 1 and 2, and any other value, reuse one row layout that holds a title, a
 * see-all button and a horizontal RecyclerView driven by HomeItemAdapter. Clicks from the nested
 * adapters and from the see-all button are passed on to three listener fields. The host fills
 * these fields through the setters after construction, and a click that arrives while its listener
 * is unset throws.
 */
package com.obdafen.teleflix.adapter

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.response.homeView.Content
import com.obdafen.teleflix.api.response.homeView.Home
import com.obdafen.teleflix.utils.setMargin
import com.obdafen.teleflix.utils.showLogE
import com.github.islamkhsh.CardSliderIndicator
import com.github.islamkhsh.CardSliderViewPager

class HomeMainAdapter(
    private val mContext: Context,
    private val groupItemList: List<Home>,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each listener stays null until its setter runs. Each one is dereferenced with !! only inside
     * click callbacks, so binding works without them, but a click with no listener set throws.
     */
    private var seeAllClickListener: SeeAllItemClickListener? = null
    private var setItemClickListener: ItemOClickListener? = null
    private var setItemClickListenerCwt: ItemOClickListenerCwt? = null

    companion object {
        /**
         * These values match the numeric contentviewtype strings of Home entries. getItemViewType
         * returns them unchanged and turns every other value into -1.
         */
        const val CONTENT_VIEW_TYPE_SLIDER = 4
        const val CONTENT_VIEW_TYPE_CONTINUE_PLAYING = 2
        const val CONTENT_VIEW_TYPE_SINGLE_ROW = 1
    }

    /**
     * Types 1 and 2 and the -1 fallback all inflate item_recyclerview_main. That is why
     * onBindViewHolder may cast to HomeGroupContentViewHolder for every type except 4.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CONTENT_VIEW_TYPE_SINGLE_ROW -> {
                HomeGroupContentViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_recyclerview_main, parent, false)
                )
            }
            CONTENT_VIEW_TYPE_SLIDER -> {
                BannerContentViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_banner_main, parent, false)
                )
            }
            CONTENT_VIEW_TYPE_CONTINUE_PLAYING -> {
                HomeGroupContentViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_recyclerview_main, parent, false)
                )
            }
            else -> {
                HomeGroupContentViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_recyclerview_main, parent, false)
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return groupItemList.size
    }

    override fun getItemViewType(position: Int): Int {
        // contentviewtype must be non-null and must parse as an Int. A null value throws at !!,
        // and text such as "a" throws NumberFormatException, and neither is caught here. For
        // example, "4" gives 4 and "7" gives -1.
        return when (groupItemList[position].contentviewtype!!.toInt()) {
            CONTENT_VIEW_TYPE_SINGLE_ROW
            -> {
                CONTENT_VIEW_TYPE_SINGLE_ROW
            }
            CONTENT_VIEW_TYPE_SLIDER -> {
                CONTENT_VIEW_TYPE_SLIDER
            }
            CONTENT_VIEW_TYPE_CONTINUE_PLAYING -> {
                CONTENT_VIEW_TYPE_CONTINUE_PLAYING
            }
            else -> {
                -1
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // These reads run outside every try block. So a null contents list on any row, slider rows
        // included, throws out of binding instead of being logged.
        val contentViewType = groupItemList[position].contentviewtype!!.toInt()
        val contentType = groupItemList[position].contenttype
        val contents = groupItemList[position].contents!!
        // This switches on the parsed value, not on the holder's view type. For an unknown value
        // such as 7, both paths lead to the row holder, so the cast in the else branch matches.
        when (contentViewType) {
            // slider view holder
            CONTENT_VIEW_TYPE_SLIDER -> {
                try {
                    val spotLight = groupItemList[position].contents
                    val holder = viewHolder as BannerContentViewHolder
                    if (spotLight!!.isEmpty()) {
                        holder.viewPager.visibility = View.GONE
                    } else {
                        // A new BannerAdapter is attached on every bind, so a recycled holder
                        // never shows pages from the row it held before.
                        holder.viewPager.adapter =
                            BannerAdapter(
                                mContext,
                                spotLight,
                                object : ItemOClickListenerCwt {
                                    override fun onItemClickListenerCwt(
                                        position: Int,
                                        content: Content
                                    ) {
                                        // The slide is looked up in spotLight by the clicked
                                        // position and sent to the plain item listener, not the
                                        // Cwt one. The content argument that BannerAdapter passes
                                        // is ignored.
                                        setItemClickListener!!.onItemClickListener(
                                            position,
                                            spotLight[position]
                                        )
                                    }
                                }
                            )
                    }
                    // Only a list with exactly one slide hides the indicator. This check also runs
                    // after the empty case, where size 0 leaves the indicator untouched.
                    if (spotLight.size == 1) {
                        holder.indicator.visibility = View.GONE
                    }
                } catch (ex: Exception) {
                    // Exceptions thrown while binding, such as a failed cast, are logged, and the
                    // pager is left in whatever state it had reached.
                    showLogE("Home Adapter- ${ex.message}")
                }
            }
            // continue playing row
            CONTENT_VIEW_TYPE_CONTINUE_PLAYING -> {
                val holder = viewHolder as HomeGroupContentViewHolder
                if (contents.isNotEmpty()) {
                    try {
                        holder.contentGroupTitleTv.text = groupItemList[position].catname
                        // This row relabels its see-all button with fixed text, and a click on it
                        // still goes to seeAllClickListener.
                        holder.seeAllContentBtn.text = "History"
                        holder.contentRecyclerView.setMargin(0, 10, 0, 0)
                        holder.contentRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                        holder.contentRecyclerView.isNestedScrollingEnabled = true
                        // The layout manager and the inner adapter are rebuilt on every bind, so
                        // nothing from the recycled holder's earlier row remains in the inner
                        // list.
                        holder.contentRecyclerView.layoutManager = LinearLayoutManager(
                            mContext, LinearLayoutManager.HORIZONTAL, false
                        )
                        // The view type and content type are turned into strings and handed to
                        // HomeItemAdapter together with the fixed "wide" argument and this row's
                        // contents.
                        val itemAdapter = HomeItemAdapter(
                            mContext, contentViewType.toString(), contentType.toString(), "wide",
                            contents
                        )
                        holder.contentRecyclerView.adapter = itemAdapter
                        itemAdapter.setItemClickListenerCwt(object :
                            HomeItemAdapter.ItemClickListenerCwt {
                            override fun onItemClickListenerCwt(
                                position: Int,
                                content: Content?
                            ) {
                                // Clicks inside this row go to the Cwt listener. A null content
                                // coming from HomeItemAdapter throws at !!.
                                setItemClickListenerCwt!!.onItemClickListenerCwt(position, content!!)
                            }
                        })
                        // The button becomes invisible but keeps its space: 3 items hide it, 4 or
                        // more show it. A holder that showed an empty row is made visible again.
                        holder.itemView.visibility = View.VISIBLE
                        holder.contentGroupTitleTv.visibility = View.VISIBLE
                        if (contents.size < 4) {
                            holder.seeAllContentBtn.visibility = View.INVISIBLE
                        } else {
                            holder.seeAllContentBtn.visibility = View.VISIBLE
                        }
                        holder.seeAllContentBtn.setOnClickListener {
                            // The lambda captures the position at bind time. The whole list is
                            // passed along so the receiver can read groupItemList[position]
                            // itself.
                            seeAllClickListener!!.onSeeAllClickListener(position, groupItemList)
                        }
                    } catch (ex: Exception) {
                        showLogE("Home Adapter- ${ex.message}")
                    }
                } else {
                    // An empty row hides the item, its title and its button. The non-empty branch
                    // above makes them visible again when the holder is reused.
                    holder.seeAllContentBtn.visibility = View.GONE
                    holder.itemView.visibility = View.GONE
                    holder.contentGroupTitleTv.visibility = View.GONE
                }
            }
            // horizontal view type banner
            CONTENT_VIEW_TYPE_SINGLE_ROW -> {
                try {
                    val holder = viewHolder as HomeGroupContentViewHolder
                    // This reads the same list as the contents value taken at the top of the
                    // method.
                    if (groupItemList[position].contents!!.isNotEmpty()) {
                        holder.contentGroupTitleTv.text = groupItemList[position].catname
                        holder.seeAllContentBtn.visibility = View.VISIBLE
                        // The display metrics are filled through the Activity's window manager. A
                        // Context that is not an Activity makes the cast throw, and the catch
                        // below logs it.
                        val displayMetrics = DisplayMetrics()
                        (mContext as Activity).windowManager.defaultDisplay.getMetrics(
                            displayMetrics
                        )
                        holder.contentRecyclerView.setMargin(0, 10, 0, 0)
                        holder.contentRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                        holder.contentRecyclerView.isNestedScrollingEnabled = true
                        holder.contentRecyclerView.layoutManager = LinearLayoutManager(
                            mContext, LinearLayoutManager.HORIZONTAL, false
                        )
                        val itemAdapter = HomeItemAdapter(
                            mContext, contentViewType.toString(), contentType.toString(), "wide",
                            contents
                        )
                        holder.contentRecyclerView.adapter = itemAdapter
                        // Single rows report inner clicks to the plain item listener, while
                        // continue-playing rows use the Cwt listener.
                        itemAdapter.setItemClickListener(object :
                            HomeItemAdapter.ItemClickListener {
                            override fun onItemClickListener(position: Int, content: Content?) {
                                setItemClickListener!!.onItemClickListener(position, content!!)
                            }
                        })
                        // As in the continue-playing row, the bind-time position and the full list
                        // go to the see-all listener.
                        holder.seeAllContentBtn.setOnClickListener {
                            seeAllClickListener!!.onSeeAllClickListener(position, groupItemList)
                        }
                    } else {
                        // For an empty list only the button is hidden. The title text, the inner
                        // list and the item's visibility keep whatever the recycled holder showed
                        // last.
                        holder.seeAllContentBtn.visibility = View.GONE
                    }
                } catch (ex: Exception) {
                    showLogE("Home Adapter- ${ex.message}")
                }
            }
            else -> {
                // other row types: title and see-all button only
                try {
                    val holder = viewHolder as HomeGroupContentViewHolder
                    holder.contentGroupTitleTv.text = groupItemList[position].catname
                    // The button shows only for more than four items. With 5 items it shows. With
                    // 4 it stays invisible but keeps its space, whereas in the continue-playing
                    // row 4 items already show it.
                    if (groupItemList[position].contents!!.size > 4) {
                        holder.seeAllContentBtn.visibility = View.VISIBLE
                    } else {
                        holder.seeAllContentBtn.visibility = View.INVISIBLE
                    }
                } catch (ex: Exception) {
                    showLogE("Home Adapter- ${ex.message}")
                }
            }
        }
    }

    /**
     * The views are looked up once per holder and reused on every bind for rows of type 1, type 2
     * and unknown types.
     */
    inner class HomeGroupContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contentGroupTitleTv: TextView = itemView.findViewById(R.id.itemNameTv)
        var seeAllContentBtn: TextView = itemView.findViewById(R.id.seeAllBtn)
        var contentRecyclerView: RecyclerView = itemView.findViewById(R.id.homeItemMainRv)
    }
    /**
     * This holder is created only for type 4 rows, so only the slider branch casts to it.
     */
    inner class BannerContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var viewPager: CardSliderViewPager = itemView.findViewById(R.id.viewPager)
        var indicator: CardSliderIndicator = itemView.findViewById(R.id.indicator)
    }
    // click listener for the see-all button
    interface SeeAllItemClickListener {
        /**
         * Receives the position of the row that was bound and the full list of rows.
         */
        fun onSeeAllClickListener(position: Int, groupItemList: List<Home>)
    }
    //click listener for card item
    interface ItemOClickListener {
        fun onItemClickListener(position: Int, content: Content)
    }
    //click listener for card item
    interface ItemOClickListenerCwt {
        fun onItemClickListenerCwt(position: Int, content: Content)
    }

    /**
     * Each setter replaces any earlier listener of its kind. They should be called before rows can
     * be tapped.
     */
    fun setSeeAllClickListener(seeAllClickListener: SeeAllItemClickListener) {
        this.seeAllClickListener = seeAllClickListener
    }

    fun setItemClickListener(setItemClickListener: ItemOClickListener) {
        this.setItemClickListener = setItemClickListener
    }

    fun setItemClickListenerCwt(setItemClickListenerCwt: ItemOClickListenerCwt) {
        this.setItemClickListenerCwt = setItemClickListenerCwt
    }
}
