/*
 * Renders a vertical home list where each row is one Home group: a title, a see-all button and a
 * nested horizontal list of that group's contents built by CategoryItemAdapter. getItemViewType
 * and onBindViewHolder both parse the group's contentviewtype string, and onBindViewHolder then
 * picks layout, visibility and spacing from that number and from the row position. Every view type
 * inflates the same row layout into HomeGroupContentViewHolder, so recycled holders carry over
 * visibility, gravity and item decorations from whatever row they showed before. Taps on inner
 * items and on see-all go to listeners that must be set through the two setters before the user
 * taps.
 */
package com.obdafen.teleflix.adapter

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.response.homeView.Content
import com.obdafen.teleflix.api.response.homeView.Home
import com.obdafen.teleflix.utils.Constant
import com.obdafen.teleflix.utils.HorizontalSpacesItemDecoration
import com.obdafen.teleflix.utils.StaggeredSpacesItemDecoration

/**
 * The list is read on every bind and is not changed here; each Home needs a non-null numeric
 * contentviewtype and non-null contents, or the !! and toInt calls throw.
 */
class CategoryMainAdapter (context: Context, groupItemList: List<Home>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each number equals the contentviewtype value it matches, so getItemViewType maps 1, 2, 9 and
     * 4 to themselves; 4 has no branch of its own in either creation or binding.
     */
    companion object {
        const val CONTENT_VIEW_TYPE_SINGLE_1 = 1
        const val CONTENT_VIEW_TYPE_CONTINUE_PLAYING_2 = 2
        const val CONTENT_VIEW_TYPE_SERIES_9 = 9
        const val CONTENT_VIEW_TYPE_SLIDER_4 = 4

    }

    private val context: Context = context
    private val groupItemList: List<Home> = groupItemList
    /**
     * Receives taps on items inside any row's nested list; it stays null until
     * setItemClickListener is called, and a tap before then throws at the !! below.
     */
    private var itemClickListener: ItemOClickListener? = null



    /**
     * Every branch, including the else that takes -1 from unknown types, inflates
     * item_recyclerview_main into a HomeGroupContentViewHolder, so the casts in onBindViewHolder
     * always succeed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            CONTENT_VIEW_TYPE_SINGLE_1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recyclerview_main, parent, false)
                viewHolder = HomeGroupContentViewHolder(view)
            }
            CONTENT_VIEW_TYPE_CONTINUE_PLAYING_2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recyclerview_main, parent, false)
                viewHolder = HomeGroupContentViewHolder(view)
            }
            CONTENT_VIEW_TYPE_SERIES_9 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recyclerview_main, parent, false)
                viewHolder = HomeGroupContentViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recyclerview_main, parent, false)
                viewHolder = HomeGroupContentViewHolder(view)
            }

        }
        return viewHolder
    }
    override fun getItemCount(): Int {
        return groupItemList.size
    }

    /**
     * Any contentviewtype other than 1, 2, 9 or 4 becomes -1, so "7" gives -1; a null value throws
     * at !!, and a non-numeric one such as "a" makes toInt throw NumberFormatException.
     */
    override fun getItemViewType(position: Int): Int {
        return when(groupItemList.get(position).contentviewtype!!.toInt()) {
            1 -> CONTENT_VIEW_TYPE_SINGLE_1
            2 -> CONTENT_VIEW_TYPE_CONTINUE_PLAYING_2
            9 -> CONTENT_VIEW_TYPE_SERIES_9
            4 -> CONTENT_VIEW_TYPE_SLIDER_4
            else -> -1
        }
    }

    /**
     * Switches on the parsed contentviewtype directly rather than on the holder's view type, so 4
     * and any unlisted value such as 7 both land in the else branch.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val catname: String? = groupItemList.get(position).catname
        val catcode: String? = groupItemList.get(position).catcode
        val contentviewtype: String = groupItemList.get(position).contentviewtype!!
        val viewType = contentviewtype.toInt()
        val contenttype: String? = groupItemList.get(position).contenttype
         when (viewType) {
            CONTENT_VIEW_TYPE_SINGLE_1 -> {
                 val holder = viewHolder as HomeGroupContentViewHolder
                 holder.contentGroupTitleTv.visibility = View.VISIBLE
                 // More than four contents shows see-all, none hides both the title and the
                 // button, and one to four keeps the button's space with INVISIBLE; with 3
                 // contents the title shows and the button is invisible.
                 if( groupItemList.get(position).contents!!.size > 4) {
                     holder.seeAllContentBtn.visibility = View.VISIBLE
                 } else if(groupItemList.get(position).contents!!.size ==0){
                     holder.contentGroupTitleTv.visibility = View.GONE
                     holder.seeAllContentBtn.visibility = View.GONE
                 } else {
                     holder.seeAllContentBtn.visibility = View.INVISIBLE
                 }



                 // The lambda captures this bind's row position and passes the whole group list so
                 // the listener can look up the row; seeAllClickListener must be set first or the
                 // tap throws.
                 holder.seeAllContentBtn.setOnClickListener {
                     seeAllClickListener!!.onSeeAllClickListener(position, groupItemList)
                 }
                 holder.contentGroupTitleTv.text = groupItemList.get(position).catname
                 // The third row is laid out as a horizontal two-row staggered grid
                 if (position == 2) {
                     holder.contentGroupTitleTv.gravity = Gravity.CENTER
                     // "wide" is passed as the fourth argument only for this row; every other row
                     // passes "0".
                     val adapter = CategoryItemAdapter(context, viewType.toString(), contenttype.toString(), "wide", groupItemList.get(position).contents!!)
                     adapter.setItemClickListener(object : CategoryItemAdapter.ItemClickListener {
                         override fun onItemClickListener(position: Int, content: Content) {
                             // This position is the tapped item's index inside the nested list,
                             // which shadows the outer row position.
                             itemClickListener!!.onItemClickListener(position, content)
                         }
                     })
                     val mLayoutManager =
                         StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)
                     holder.contentRecyclerView.layoutManager = mLayoutManager
                     holder.contentRecyclerView.adapter = adapter
                     // The guard stops each rebind from stacking another spacing decoration on the
                     // same nested RecyclerView; 30 is passed straight to
                     // StaggeredSpacesItemDecoration.
                     if (holder.contentRecyclerView.itemDecorationCount < 1) {
                         val spacing = 30
                         val spaceItemDecoration = StaggeredSpacesItemDecoration(spacing)
                         holder.contentRecyclerView.addItemDecoration(spaceItemDecoration)
                     }
                 } else {
                     // A holder that showed the third row loses its centring and spacing.
                     holder.contentGroupTitleTv.gravity = Gravity.START
                     // Removing every decoration first leaves the count at zero, so the check
                     // below always adds exactly one HorizontalSpacesItemDecoration in this
                     // branch.
                     while (holder.contentRecyclerView.itemDecorationCount > 0) holder.contentRecyclerView.removeItemDecorationAt(0)
                     holder.contentRecyclerView.layoutManager = LinearLayoutManager(
                         context,
                         RecyclerView.HORIZONTAL,
                         false
                     )
                     val adapter = CategoryItemAdapter(context, viewType.toString(), contenttype.toString(), "0", groupItemList.get(position).contents!!)
                     adapter.setItemClickListener(object : CategoryItemAdapter.ItemClickListener {
                         override fun onItemClickListener(position: Int, content: Content) {
                             itemClickListener!!.onItemClickListener(position, content)
                         }
                     })
                     holder.contentRecyclerView.adapter = adapter
                     if (holder.contentRecyclerView.itemDecorationCount < 1) {
                         val spacing = Constant.Horizontal_Item_Decoration_Space
                         val spaceItemDecoration = HorizontalSpacesItemDecoration(spacing)
                         holder.contentRecyclerView.addItemDecoration(spaceItemDecoration)
                     }
                 }
             }

            CONTENT_VIEW_TYPE_CONTINUE_PLAYING_2 -> {
                val holder = viewHolder as HomeGroupContentViewHolder
                // A group with no contents collapses the whole row, nested list included; the else
                // branch makes all three views visible again because a recycled holder may have
                // been collapsed.
                if(groupItemList.get(position).contents!!.size == 0) {
                    holder.contentGroupTitleTv.visibility = View.GONE
                    holder.seeAllContentBtn.visibility = View.GONE
                    holder.contentRecyclerView.visibility = View.GONE
                } else {
                    holder.contentGroupTitleTv.visibility = View.VISIBLE
                    // This VISIBLE is replaced right below by the more-than-four rule.
                    holder.seeAllContentBtn.visibility = View.VISIBLE
                    holder.contentRecyclerView.visibility = View.VISIBLE
                    holder.contentGroupTitleTv.text = groupItemList.get(position).catname
                    if( groupItemList.get(position).contents!!.size > 4) {
                        holder.seeAllContentBtn.visibility = View.VISIBLE
                    } else {
                        holder.seeAllContentBtn.visibility = View.INVISIBLE
                    }

                    holder.seeAllContentBtn.setOnClickListener{
                        val  b = Bundle()
                        b.putString("title",catname)
                        b.putString("catcode",catcode)
                    }

                    holder.contentRecyclerView.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
                    val adapter = CategoryItemAdapter(context, viewType.toString(), contenttype.toString(),"0", groupItemList.get(position).contents!!)
                    adapter.setItemClickListener(object : CategoryItemAdapter.ItemClickListener {
                        override fun onItemClickListener(position: Int, content: Content) {
                            itemClickListener!!.onItemClickListener(position, content)
                        }
                    })
                    holder.contentRecyclerView.setAdapter(adapter)
                    // Only one horizontal spacing decoration is kept per nested list, since a
                    // recycled holder may already carry one from an earlier bind.
                    if (holder.contentRecyclerView.getItemDecorationCount() < 1) {
                        val spacing = Constant.Horizontal_Item_Decoration_Space
                        val spaceItemDecoration = HorizontalSpacesItemDecoration(spacing)
                        holder.contentRecyclerView.addItemDecoration(spaceItemDecoration)
                    }
                }
            }

            // Unlike types 1 and 2, this branch changes no visibility and does not touch the
            // see-all button, so those views keep whatever state the holder last had.
            CONTENT_VIEW_TYPE_SERIES_9 -> {
                val holder = viewHolder as HomeGroupContentViewHolder
                holder.contentGroupTitleTv.text = groupItemList.get(position).catname


                holder.contentRecyclerView.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL,false))
                val adapter = CategoryItemAdapter(context, viewType.toString(), contenttype.toString(), "0", groupItemList.get(position).contents!!)
                adapter.setItemClickListener(object : CategoryItemAdapter.ItemClickListener {
                    override fun onItemClickListener(position: Int, content: Content) {
                        itemClickListener!!.onItemClickListener(position, content)
                    }
                })
                holder.contentRecyclerView.setAdapter(adapter)
                if (holder.contentRecyclerView.getItemDecorationCount() < 1) {
                    val spacing = Constant.Horizontal_Item_Decoration_Space
                    val spaceItemDecoration = HorizontalSpacesItemDecoration(spacing)
                    holder.contentRecyclerView.addItemDecoration(spaceItemDecoration)
                }
            }

            else -> {
                // Reached for type 4 and any unlisted type; it updates only the title and the
                // see-all button, leaving the nested list's layout manager and adapter as the
                // holder last had them.
                val holder = viewHolder as HomeGroupContentViewHolder
                holder.contentGroupTitleTv.text = groupItemList.get(position).catname
                if( groupItemList.get(position).contents!!.size > 4) {
                    holder.seeAllContentBtn.visibility = View.VISIBLE
                } else {
                    holder.seeAllContentBtn.visibility = View.INVISIBLE
                }
            }
        }

    }

    /**
     * Holds the three views of item_recyclerview_main, looked up once when the holder is created
     * and reused on every later bind.
     */
    inner class HomeGroupContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contentGroupTitleTv: TextView
        var seeAllContentBtn: TextView
        var contentRecyclerView: RecyclerView

        init {
            contentGroupTitleTv = itemView.findViewById(R.id.itemNameTv)
            seeAllContentBtn = itemView.findViewById(R.id.seeAllBtn)
            contentRecyclerView = itemView.findViewById(R.id.homeItemMainRv)
        }

    }

    private var seeAllClickListener: SeeAllItemClickListener? = null

    /**
     * Receives the row position and the full list of groups when a type 1 row's see-all button is
     * tapped.
     */
    interface SeeAllItemClickListener {
        fun onSeeAllClickListener(position: Int,  groupItemList: List<Home>)
    }

    fun setSeeAllClickListener(seeAllClickListener: SeeAllItemClickListener) {
        this.seeAllClickListener = seeAllClickListener
    }

    interface ItemOClickListener {
        fun onItemClickListener(position: Int, content: Content)
    }

    /**
     * Must be called before any nested item is tapped; each bind wraps this listener in a new
     * CategoryItemAdapter.ItemClickListener.
     */
    fun setItemClickListener ( itemClickListener: ItemOClickListener) {
        this.itemClickListener = itemClickListener
    }


}
