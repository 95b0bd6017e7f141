/*
 * Renders a fixed list of Content items as home-screen cards in a RecyclerView, with one card
 * style for the whole adapter chosen from contentViewType and uiCode. onCreateViewHolder builds a
 * holder class from those two strings, and onBindViewHolder casts to the holder class it expects
 * from the same strings, so the two must keep matching. Click handlers call listeners registered
 * through the setters, and the free badge depends on the SessionManager play status and each
 * item's isfree value. Continue-watching cards also show a progress bar for how much of the item
 * has been watched.
 */
package com.obdafen.teleflix.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.response.homeView.Content
import com.obdafen.teleflix.utils.SessionManager
import com.obdafen.teleflix.utils.showLogE
import com.google.android.material.card.MaterialCardView
import com.makeramen.roundedimageview.RoundedImageView

/**
 * contentViewType and uiCode are fixed for the adapter's lifetime, and getItemViewType is not
 * overridden, so every row gets the same holder class.
 */
class HomeItemAdapter(
    private val context: Context?, private val contentViewType: String,
    private val contentType: String,
    private val uiCode:String, private val contentList: List<Content>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A new instance is created from context on every bind.
     */
    private var sessionManager: SessionManager? =null
    /**
     * The constant values are compared as strings against contentViewType.
     */
    companion object {
        // Content View Type
        const val CONTENT_VIEW_TYPE_SQUIRE_1 = "1"
        const val CONTENT_VIEW_TYPE_CONTINUE_PLAYING_2 = "2"
    }

    /**
     * Used by square-type cards and called with !!, so it must be set before such a card is
     * tapped; otherwise the click throws outside any try block.
     */
    private var setItemClickListener: ItemClickListener? = null
    fun setItemClickListener(setItemClickListener: ItemClickListener) {
        this.setItemClickListener = setItemClickListener
    }

    /**
     * Used only by continue-watching cards and, like the square-card listener, must be set before
     * a tap.
     */
    private var setItemClickListenerCwt: ItemClickListenerCwt? = null
    fun setItemClickListenerCwt(setItemClickListener: ItemClickListenerCwt) {
        this.setItemClickListenerCwt = setItemClickListener
    }
    /**
     * The viewType argument is ignored. For example, "1" with "wide" gives a wide holder, "1" with
     * "bgArt" or any other uiCode gives a standard holder, "2" gives a continue-watching holder,
     * and any other contentViewType falls back to the standard holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (contentViewType == CONTENT_VIEW_TYPE_SQUIRE_1) {
            if (uiCode == "wide") {
                HorizontalWideListViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_single_video, parent, false
                    )
                )
            } else if (uiCode == "bgArt") {
                HorizontalListViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_single_video, parent, false
                    )
                )
            } else {
                HorizontalListViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_single_video, parent, false
                    )
                )
            }
        } else if (contentViewType == CONTENT_VIEW_TYPE_CONTINUE_PLAYING_2) {
            ContinueWatchingViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_continue_watching, parent, false
                )
            )
        } else {
            HorizontalListViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_single_video, parent, false
                )
            )
        }
    }


    override fun getItemCount(): Int {
        return contentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = contentList[position]
        // context!! throws here if the adapter was built with a null context.
        sessionManager = SessionManager(context!!)
        if (contentViewType == CONTENT_VIEW_TYPE_SQUIRE_1) {
            // A failed cast or other exception is only logged, and the row's views keep whatever
            // values they already held, which may come from a recycled row.
            try {
                if (uiCode == "wide") {
                    val mHolder = holder as HorizontalWideListViewHolder
                    mHolder.titleTv.text = data.name
                    // Builds the subtitle by string concatenation; for example, genre "Drama" and
                    // duration 45 give "Drama | 45m".
                    mHolder.catHostNameTv.text = data.genre +" | "+data.duration +"m"
                    Glide.with(mHolder.itemView.context).load(data.imageLocation)
                        .placeholder(R.drawable.no_img).into(mHolder.catThumbnailIv)
                    // A play status of 1 hides the free badge on every card, whatever isfree
                    // holds.
                    if (sessionManager!!.getPlayStatus() == 1){
                        mHolder.isFreeTv.visibility = View.GONE
                    }else{
                        // Only the exact value "0" hides the badge; any other value shows it.
                        if (data.isfree.equals("0")){
                            mHolder.isFreeTv.visibility = View.GONE
                        }else{
                            mHolder.isFreeTv.visibility = View.VISIBLE
                        }
                    }
                    // The position and item are captured at bind time and passed unchanged to the
                    // listener.
                    mHolder.itemView.setOnClickListener {
                        setItemClickListener!!.onItemClickListener(position, data)
                    }
                } else {
                    val mHolder = holder as HorizontalListViewHolder
                    mHolder.titleTv.text = data.name
                    // "bgArt" cards hide the host line, and every other uiCode shows data.cp in
                    // it.
                    if (uiCode == "bgArt") {
                        mHolder.catHostNameTv.visibility = View.GONE
                    } else {
                        // Visibility is set explicitly in both branches so a recycled view does
                        // not keep a hidden state from a "bgArt" bind.
                        mHolder.catHostNameTv.visibility = View.VISIBLE
                        mHolder.catHostNameTv.text = data.cp
                    }
                    Glide.with(mHolder.itemView.context).load(data.imageLocation)
                        .placeholder(R.drawable.no_img).into(mHolder.catThumbnailIv)

                    mHolder.itemView.setOnClickListener {
                        setItemClickListener!!.onItemClickListener(position, data)
                    }
                    if (sessionManager!!.getPlayStatus() == 1){
                        mHolder.isFreeTv.visibility = View.GONE
                        }else{
                            if (data.isfree.equals("0")){
                                mHolder.isFreeTv.visibility = View.GONE
                            }else{
                                mHolder.isFreeTv.visibility = View.VISIBLE
                            }
                    }
                }
            } catch (e: Exception) {
                showLogE("Home Adapter- " + e.message.toString())
            }
        } else if (contentViewType == CONTENT_VIEW_TYPE_CONTINUE_PLAYING_2) {
            try {
                val mHolder = holder as ContinueWatchingViewHolder
                mHolder.titleTv.text = data.name
                Glide.with(mHolder.itemView.context).load(data.imageLocation)
                    .placeholder(R.drawable.no_img).into(mHolder.catThumbnailIv)

                mHolder.itemView.setOnClickListener {
                    setItemClickListenerCwt!!.onItemClickListenerCwt(position, data)
                }
                    if (sessionManager!!.getPlayStatus() == 1){
                        mHolder.isFreeTv.visibility = View.GONE
                    }else{
                        if (data.isfree.equals("0")){
                            mHolder.isFreeTv.visibility = View.GONE
                        }else{
                            mHolder.isFreeTv.visibility = View.VISIBLE
                        }
                    }

                // The tint is reapplied on each bind. Progress is computed as playposition times
                // 100 divided by lengthinsec; for example, 300 and 1200 give 25. Multiplying first
                // keeps integer precision, and a null value throws inside the try and is only
                // logged.
                mHolder.progressBarTime.progressDrawable.setColorFilter(
                    Color.parseColor("#8FC033"), PorterDuff.Mode.SRC_IN
                )
                // Watched percentage of the content length
                mHolder.progressBarTime.progress =
                    ((data.playposition?.toLong()!! * 100) / data.lengthinsec!!).toInt()
            } catch (e: Exception) {
                showLogE("Home Adapter- " + e.message.toString())
            }
        }

    }

    /**
     * Both call sites pass the list item, not null.
     */
    interface ItemClickListener {
        fun onItemClickListener(position: Int, content: Content?)
    }

    /**
     * Continue-watching cards call this listener instead of ItemClickListener.
     */
    interface ItemClickListenerCwt {
        fun onItemClickListenerCwt(position: Int, content: Content?)
    }

    /**
     * Inflated from item_single_video for both standard and "bgArt" cards.
     */
    inner class HorizontalListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.titleTv)
        var catHostNameTv: TextView = itemView.findViewById(R.id.hostNameTv)
        var catThumbnailIv: RoundedImageView = itemView.findViewById(R.id.imageIv)
        var isFreeTv: TextView = itemView.findViewById(R.id.isFreeTv)
        var rootCardView: MaterialCardView = itemView.findViewById(R.id.rootCardV)
    }

    /**
     * Uses the same layout as the standard holder but looks up no card view.
     */
    inner class HorizontalWideListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.titleTv)
        var catHostNameTv: TextView = itemView.findViewById(R.id.hostNameTv)
        var isFreeTv: TextView = itemView.findViewById(R.id.isFreeTv)
        var catThumbnailIv: RoundedImageView = itemView.findViewById(R.id.imageIv)
    }

    /**
     * Inflated from item_continue_watching, whose cwProgress view shows the watched percentage.
     */
    inner class ContinueWatchingViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.titleTv)
        var progressBarTime: ProgressBar = itemView.findViewById(R.id.cwProgress)
        var catThumbnailIv: ImageView = itemView.findViewById(R.id.imageIv)
        var isFreeTv: TextView = itemView.findViewById(R.id.isFreeTv)
        var rootCardView: MaterialCardView = itemView.findViewById(R.id.rootCardV)
    }
}
