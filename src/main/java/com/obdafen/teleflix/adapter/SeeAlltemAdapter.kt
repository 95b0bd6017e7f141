/*
 * Shows Content items in a RecyclerView, using one of two row layouts for the whole adapter,
 * chosen by contentViewType. Type "1" or any unknown value creates single-video tiles, and type
 * "2" creates continue-watching cards with a progress bar. Each bind reads the play status from a
 * SessionManager built from the context. When that status is 1, the free label is hidden on every
 * row; otherwise it is hidden only where isfree is "0". The list passed in is grown in place by
 * addNewVideosToList. Taps go to a SeeAllItemClickListener, which must be set before any row is
 * clicked.
 */
package com.obdafen.teleflix.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.Log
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

/**
 * context may be declared nullable, but binding needs it non-null.
 */
class SeeAlltemAdapter(
    private val context: Context?, private val contentViewType: String,
    private val contentList: MutableList<Content>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var seeAllClickListener: SeeAllItemClickListener? = null
    private var sessionManager: SessionManager? = null

    /**
     * viewType is ignored; every row gets the layout chosen by contentViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when {
            contentViewType == CONTENT_VIEW_TYPE_SQUIRE_1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_single_video, parent, false)
                HorizontalListViewHolder(view)
            }
            contentViewType == CONTENT_VIEW_TYPE_CONTINUE_PLAYING_2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_continue_watching_grid, parent, false)
                ContinueWatchingViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_single_video, parent, false)
                HorizontalListViewHolder(view)
            }
        }
    }

    override fun getItemCount() = contentList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val content: Content = contentList[position]
        // A new SessionManager is built on every bind, and a null context throws here.
        sessionManager = SessionManager(context!!)

        // A contentViewType other than "1" or "2" creates HorizontalListViewHolder rows but
        // matches neither branch below, so nothing is bound to those rows.
        if (contentViewType == CONTENT_VIEW_TYPE_SQUIRE_1) {
            val viewHolder: HorizontalListViewHolder = holder as HorizontalListViewHolder
            // Both null and empty names show the fixed "No name found" text.
            if (content.name.isNullOrEmpty()) {
                viewHolder.titleTv.text = ("No name found")
            } else {
                viewHolder.titleTv.text = content.name

            }
            viewHolder.genreTv.text = content.genre + " | " + content.duration + "m"
            // A play status of 1 hides the label whatever isfree holds. Otherwise, for example,
            // isfree "1" or null shows it.
            if (sessionManager!!.getPlayStatus() == 1) {
                viewHolder.isFreeTv.visibility = View.GONE
            } else {
                if (content.isfree == "0") {
                    viewHolder.isFreeTv.visibility = View.GONE
                } else {
                    viewHolder.isFreeTv.visibility = View.VISIBLE
                }
            }
            // Unlike the continue-watching branch, no placeholder drawable is set here.
            Glide.with(viewHolder.itemView.context).load(content.imageLocation)
                .into(viewHolder.catThumbnailIv)
            // The listener is dereferenced with !! on tap, and position is the value captured when
            // this row was bound.
            viewHolder.itemView.setOnClickListener {
                seeAllClickListener!!.onSeeAllClickListener(
                    position,
                    content

                )
            }
        } else if (contentViewType == CONTENT_VIEW_TYPE_CONTINUE_PLAYING_2) {
            // Any exception thrown during binding is logged, and the steps after it are skipped
            // for that row. The progress calculation comes last, so the title, image, click
            // handler and label are already set when it fails.
            try {
                val viewHolder: ContinueWatchingViewHolder =
                    holder as ContinueWatchingViewHolder
                viewHolder.titleTv.text = content.name
                Glide.with(viewHolder.itemView.context).load(content.imageLocation)
                    .placeholder(R.drawable.no_img).into(viewHolder.catThumbnailIv)
                viewHolder.itemView.setOnClickListener {
                    seeAllClickListener!!.onSeeAllClickListener(
                        position,
                        content
                    )
                }
                if (sessionManager!!.getPlayStatus() == 1) {
                    viewHolder.isFreeTv.visibility = View.GONE
                } else {
                    if (content.isfree == "0") {
                        viewHolder.isFreeTv.visibility = View.GONE
                    } else {
                        viewHolder.isFreeTv.visibility = View.VISIBLE
                    }
                }
                // The green tint is applied again on every bind, and SRC_IN replaces the
                // drawable's colour with it.
                viewHolder.progressBarTime.progressDrawable.setColorFilter(
                    Color.parseColor("#8FC033"), PorterDuff.Mode.SRC_IN
                )
                // Percent watched. For example, playposition 45 of lengthinsec 180 gives 4500 /
                // 180 = 25. Multiplying as Long before dividing keeps whole percents and avoids
                // Int overflow. A null value or a zero length throws, and the catch below handles
                // it; the bar then shows 0, not the recycled holder's last value.
                viewHolder.progressBarTime.progress = 0
                viewHolder.progressBarTime.progress =
                    ((content.playposition?.toLong()!! * 100) / (content.lengthinsec!!.toInt())).toInt()
            } catch (e: Exception) {
                // Only the message is logged, and the row stays in the list.
                showLogE("Home Adapter- ${e.message}")
            }

        }
    }

    inner class HorizontalListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.titleTv)
        var genreTv: TextView = itemView.findViewById(R.id.hostNameTv)
        var isFreeTv: TextView = itemView.findViewById(R.id.isFreeTv)
        var catThumbnailIv: ImageView = itemView.findViewById(R.id.imageIv)
    }


    inner class ContinueWatchingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.titleTv)
        var progressBarTime: ProgressBar = itemView.findViewById(R.id.cwProgress)
        var catThumbnailIv: ImageView = itemView.findViewById(R.id.imageIv)
        var isFreeTv: TextView = itemView.findViewById(R.id.isFreeTv)
        var rootCardView: MaterialCardView = itemView.findViewById(R.id.rootCardV)
    }

    /**
     * Appends after the existing items, so earlier positions keep their indices, and then redraws
     * every row.
     */
    fun addNewVideosToList(content: List<Content>) {
        contentList.addAll(content)
        Log.e("tag", "notified")
        notifyDataSetChanged()
    }

    interface SeeAllItemClickListener {
        fun onSeeAllClickListener(
            position: Int,
            content: Content

        )
    }

    /**
     * This must be called before any row is tapped in either layout, because both click handlers
     * use !!.
     */
    fun setSeeAllClickListener(seeAllClickListener: SeeAllItemClickListener) {
        this.seeAllClickListener = seeAllClickListener
    }

    /**
     * These are compared as strings with contentViewType in both onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        const val CONTENT_VIEW_TYPE_SQUIRE_1 = "1"
        const val CONTENT_VIEW_TYPE_CONTINUE_PLAYING_2 = "2"
    }

}
