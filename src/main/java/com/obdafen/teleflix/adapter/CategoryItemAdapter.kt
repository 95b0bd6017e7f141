/*
 * Renders a list of Content items as cards in a RecyclerView, with one card style for the whole
 * adapter chosen from contentViewType and, for style "1", from uiCode. onCreateViewHolder and
 * onBindViewHolder run the same string comparisons, so the holder that bind casts to is always the
 * class that create built. Binding fills the title, loads the thumbnail through Glide with a
 * placeholder, and sets a free label from the session's play status and the item's isfree flag.
 * Clicks go to an ItemClickListener, which must be registered before any row is tapped.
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
import com.google.android.material.card.MaterialCardView
import com.makeramen.roundedimageview.RoundedImageView

/**
 * getItemViewType is not overridden, so every row shares one view type and the layout choice is
 * fixed by the constructor arguments for the life of the adapter.
 */
class CategoryItemAdapter(
        private val context: Context?,
        private val contentViewType: String,
        private val contentType: String,
        private val uiCode: String,
        private val contentList: List<Content>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * contentViewType is matched against these values with string equality. Any other value still
     * gets a HorizontalListViewHolder at creation time.
     */
    companion object {
        const val CONTENT_VIEW_TYPE_SQUIRE_1 = "1"
        const val CONTENT_VIEW_TYPE_CONTINUE_PLAYING_2 = "2"
        const val CONTENT_VIEW_TYPE_SERIES_9 = "9"
    }
    /**
     * A new SessionManager is made from context on each bind, so its play status is read again for
     * every row shown.
     */
    private var sessionManager: SessionManager? = null
    /**
     * Called with !! inside each row's click handler, so a tap before setItemClickListener has run
     * throws NullPointerException.
     */
    private var setItemClickListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemClickListener(position: Int, content: Content)
    }

    fun setItemClickListener(setItemClickListener: ItemClickListener) {
        this.setItemClickListener = setItemClickListener
    }

    /**
     * viewType is ignored because the adapter reports a single type. The holder class depends only
     * on the adapter's own fields.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (contentViewType == CONTENT_VIEW_TYPE_SQUIRE_1) {
           // The wide and plain variants inflate the same layout. They differ in holder class and
           // in binding, where the wide card hides the host name.
           if (uiCode == "wide") {
               return HorizontalWideListViewHolder(
                   LayoutInflater.from(parent.context).inflate(R.layout.item_single_video, parent, false)
               )
           }else{
               return HorizontalListViewHolder(
                   LayoutInflater.from(parent.context).inflate(R.layout.item_single_video, parent, false)
               )
           }
        } else if (contentViewType == CONTENT_VIEW_TYPE_CONTINUE_PLAYING_2) {
            ContinueWatchingViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_continue_watching, parent, false)
            )
        } else if (contentViewType == CONTENT_VIEW_TYPE_SERIES_9) {
            SeriesViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_single_video, parent, false)
            )
        } else {
            HorizontalListViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_single_video, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        return contentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       val content: Content = contentList[position]
        // context must be non-null by the time rows are bound, or the !! throws.
        sessionManager= SessionManager(context!!)
        if (contentViewType == CONTENT_VIEW_TYPE_SQUIRE_1) {
            if (uiCode == "wide"){
                holder as HorizontalWideListViewHolder
                if (contentList.size > 0) {
                    holder.titleTv.text = content.name
                    holder.catHostNameTv.visibility = View.GONE
                    Glide.with(holder.itemView.context).load(content.imageLocation).placeholder(R.drawable.no_img)
                        .into(holder.catThumbnailIv)

                    // Play status 1 hides the free label on every item. Otherwise isfree "0" hides
                    // it, and any other value shows it. For example, with status 0 and isfree "1"
                    // the label is shown, and with status 1 and isfree "1" it stays hidden.
                    if (sessionManager!!.getPlayStatus()==1){
                        holder.isFreeTv.visibility = View.GONE
                    }
                    else if (content.isfree.equals("0")) {
                        holder.isFreeTv.visibility = View.GONE
                    }else{
                        holder.isFreeTv.visibility = View.VISIBLE

                    }
                    // position is captured when the row is bound and passed to the listener
                    // together with the same Content object.
                    holder.itemView.setOnClickListener { setItemClickListener!!.onItemClickListener(position, content) }
                } else holder.titleTv.visibility = View.GONE
            }else {
                holder as HorizontalListViewHolder
                if (contentList.size > 0) {
                    holder.titleTv.text = content.name
                    holder.catHostNameTv.visibility = View.VISIBLE
                    // The host name line shows the content's cp value. The wide variant hides this
                    // line instead.
                    holder.catHostNameTv.text = content.cp
                    Glide.with(holder.itemView.context).load(content.imageLocation).placeholder(R.drawable.no_img)
                        .into(holder.catThumbnailIv)
                    holder.itemView.setOnClickListener { setItemClickListener!!.onItemClickListener(position, content) }

                    if (sessionManager!!.getPlayStatus()==1){
                        holder.isFreeTv.visibility = View.GONE
                    }
                    else if (content.isfree.equals("0")) {
                        holder.isFreeTv.visibility = View.GONE
                    }else{
                        holder.isFreeTv.visibility = View.VISIBLE

                    }
                } else holder.titleTv.visibility = View.GONE
            }
        } else if(contentViewType == CONTENT_VIEW_TYPE_CONTINUE_PLAYING_2) {
            holder as ContinueWatchingViewHolder
                holder.titleTv.text = content.name
                Glide.with(holder.itemView.context).load(content.imageLocation).placeholder(R.drawable.no_img)
                    .into(holder.catThumbnailIv)

                holder.itemView.setOnClickListener { setItemClickListener!!.onItemClickListener(position, content) }

            // Same free-label rule as the single-video cards. freeIv is set to GONE on every path,
            // so only the text label can appear.
            if (sessionManager!!.getPlayStatus()==1){
                holder.freeIv.visibility = View.GONE
                holder.isFreeTv.visibility = View.GONE
            }else
            if (content.isfree.equals("0")) {
                holder.freeIv.visibility = View.GONE
                holder.isFreeTv.visibility = View.GONE
            }else{
                holder.freeIv.visibility = View.GONE
                holder.isFreeTv.visibility = View.VISIBLE

            }
                // SRC_IN tints the progress drawable with the given color while keeping the
                // drawable's own shape.
                holder.progressBarTime.progressDrawable.setColorFilter(Color.parseColor("#E51000"), PorterDuff.Mode.SRC_IN)
                // Watched share of the video in percent
                holder.progressBarTime.progress = (content.playposition?.toLong()!! * 100 / content.lengthinsec!!).toInt()
        } else if (contentViewType == CONTENT_VIEW_TYPE_SERIES_9) {
            // Series cards never show the free icon or the free label, whatever the play status or
            // isfree value.
            holder as SeriesViewHolder
            holder.titleTv.text = content.name
            holder.freeIv.visibility = View.GONE
            holder.isFreeTv.visibility = View.GONE
            Glide.with(holder.itemView.context).load(content.imageLocation).placeholder(R.drawable.no_img)
                .into(holder.catThumbnailIv)
            holder.itemView.setOnClickListener { setItemClickListener!!.onItemClickListener(position, content) }
        }

    }

    /**
     * Used both for style "1" without the "wide" code and as the fallback for unknown view types,
     * so it must match item_single_video.
     */
    inner class HorizontalListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.titleTv)
        var catHostNameTv: TextView = itemView.findViewById(R.id.hostNameTv)
        var catThumbnailIv: RoundedImageView = itemView.findViewById(R.id.imageIv)
        var isFreeTv: TextView = itemView.findViewById(R.id.isFreeTv)
        var rootCardView: MaterialCardView = itemView.findViewById(R.id.rootCardV)
    }

    /**
     * Looks up the same ids as HorizontalListViewHolder in item_single_video, but types the
     * thumbnail as a plain ImageView.
     */
    inner class HorizontalWideListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.titleTv)
        var catHostNameTv: TextView = itemView.findViewById(R.id.hostNameTv)
        var isFreeTv: TextView = itemView.findViewById(R.id.isFreeTv)
        var catThumbnailIv: ImageView = itemView.findViewById(R.id.imageIv)
    }

    /**
     * Bound to item_continue_watching, which must provide cwProgress along with freeIv and
     * isFreeTv.
     */
    inner class ContinueWatchingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.titleTv)
        var progressBarTime: ProgressBar = itemView.findViewById(R.id.cwProgress)
        var catThumbnailIv: ImageView = itemView.findViewById(R.id.imageIv)
        var freeIv: ImageView = itemView.findViewById(R.id.freeIv)
        var isFreeTv: TextView = itemView.findViewById(R.id.isFreeTv)
        var rootCardView: MaterialCardView = itemView.findViewById(R.id.rootCardV)
    }

    /**
     * Reads item_single_video, so freeIv must exist in that layout as well for the lookup to
     * succeed.
     */
    inner class SeriesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.titleTv)
        var catThumbnailIv: RoundedImageView = itemView.findViewById(R.id.imageIv)
        var freeIv: ImageView = itemView.findViewById(R.id.freeIv)
        var isFreeTv: TextView = itemView.findViewById(R.id.isFreeTv)
        var rootCardView: MaterialCardView = itemView.findViewById(R.id.rootCardV)
    }
}
