/*
 * Shows a list of Content as video cards, each with a title, a "cp | duration" line, a free badge
 * and an image loaded by Glide. Both branches of onCreateViewHolder inflate item_single_video.
 * onBindViewHolder fills a card only when contentViewType is "1", so for other values the cards
 * stay unbound. Card taps go to the listener set through setSeeAllClickListener.
 * addNewVideosToList adds items to the same mutable list and rebinds every card.
 */
package com.obdafen.teleflix.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.response.homeView.Content
import com.obdafen.teleflix.utils.SessionManager

class MovieItemAdapter(
    private val context: Context?,
    private val contentViewType: String,
    private val contentList: MutableList<Content>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var seeAllClickListener: SeeAllItemClickListener? = null
    /**
     * This is created again from the context on every bind and stays null until the first bind.
     */
    private var sessionManager : SessionManager? = null

    companion object {
        const val CONTENT_VIEW_TYPE_SQUIRE_1 = "1"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(contentViewType) {
            CONTENT_VIEW_TYPE_SQUIRE_1 -> {
                HorizontalListViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_single_video, parent, false)
                )
            }
            else -> {
                HorizontalListViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_single_video, parent, false))
            }
        }
    }

    override fun getItemCount(): Int {
        return contentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = contentList[position]
        // context must be non-null here, or !! throws while the card is being bound.
        sessionManager = SessionManager(context!!)
        if (contentViewType == CONTENT_VIEW_TYPE_SQUIRE_1) {
            val holders = holder as HorizontalListViewHolder
            //Setting Content Name
            if (content.name.isNullOrEmpty()) {
                // Both null and empty names get this fixed placeholder.
                holders.titleTv.text = "No name found"
            } else {
                holders.titleTv.text = content.name
            }

            //Setting Genre
            holders.genreTv.text = "${content.cp} | ${content.duration}m"
            // A play status of 1 hides the badge on every card. Otherwise only isfree "0" hides
            // it, and any other value, null included, shows it.
            if (sessionManager!!.getPlayStatus() == 1) {
                holders.isFreeTv.visibility = View.GONE
            } else {
                if (content.isfree == "0") {
                    holders.isFreeTv.visibility = View.GONE
                } else {
                    holders.isFreeTv.visibility = View.VISIBLE
                }
            }

            // Each bind starts a new load of imageLocation into the reused ImageView.
            Glide.with(holders.itemView.context)
                .load(content.imageLocation)
                .into(holders.catThumbnailIv)

            holders.itemView.setOnClickListener {
                // Reports the position at bind time and that card's Content. A tap before
                // setSeeAllClickListener has been called throws at !!.
                seeAllClickListener!!.onSeeAllClickListener(position, content)
            }
        }
    }

    inner class HorizontalListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.titleTv)
        var genreTv: TextView = itemView.findViewById(R.id.hostNameTv)
        var isFreeTv: TextView = itemView.findViewById(R.id.isFreeTv)
        var catThumbnailIv: ImageView = itemView.findViewById(R.id.imageIv)
    }

    interface SeeAllItemClickListener{
        fun onSeeAllClickListener(position: Int, content: Content)
    }

    fun addNewVideosToList(content: List<Content>) {
        // This appends to the list passed to the constructor, so the caller's list grows too.
        // notifyDataSetChanged then rebinds all cards, not only the new ones.
        contentList.addAll(content)
        Log.e("tag", "notified")
        notifyDataSetChanged()
    }

    fun setSeeAllClickListener(seeAllClickListener: SeeAllItemClickListener) {
        this.seeAllClickListener = seeAllClickListener
    }
}
