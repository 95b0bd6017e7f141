/*
 * Binds a list of content items to rows showing name, genre, duration and thumbnail, with freeIv
 * shown or hidden per item and session. Later pages are appended with addNewVideosToList, which
 * redraws the whole list. Taps reach the listener given to setItemClickListener, which must be set
 * before any row can be tapped.
 */
package com.obdafen.teleflix.adapter

import android.content.Context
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

/**
 * The player's list of other items of the same category. addNewVideosToList appends a page.
 */
class SimilarItemAdapter(private val context: Context, private val contentList: MutableList<Content>) :
    RecyclerView.Adapter<SimilarItemAdapter.SimilarViewHolder>() {

    /**
     * Null until setItemClickListener is called; a row tap before then throws on the !! in
     * onBindViewHolder.
     */
    private var itemClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimilarViewHolder {
        return SimilarViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_similar_video, parent, false)
        )
    }

    override fun getItemCount(): Int = contentList.size

    override fun onBindViewHolder(holder: SimilarViewHolder, position: Int) {
        val content = contentList[position]
        holder.titleTv.text = content.name
        holder.contentTypeTv.text = content.genre
        // A duration of "45" is shown as "| 45m".
        holder.durationTv.text = "| " + content.duration + "m"
        // A new SessionManager is made for each bound row to read the play status. freeIv shows
        // only when that status is not 1 and isfree is anything other than "0", null included.
        if (SessionManager(context).getPlayStatus() == 1 || content.isfree == "0") {
            holder.freeIv.visibility = View.GONE
        } else {
            holder.freeIv.visibility = View.VISIBLE
        }
        // no_img is shown until the image at imageLocation loads into the holder's thumbnail.
        Glide.with(holder.itemView.context).load(content.imageLocation).placeholder(R.drawable.no_img)
            .into(holder.catThumbnailIv)
        // The listener receives the position captured at bind time together with that item.
        holder.itemView.setOnClickListener { itemClickListener!!.onItemClickListener(position, content) }
    }

    fun addNewVideosToList(newList: List<Content>) {
        // notifyDataSetChanged rebinds every row, not only the appended ones.
        contentList.addAll(newList)
        notifyDataSetChanged()
    }

    interface ItemClickListener {
        fun onItemClickListener(position: Int, content: Content)
    }

    fun setItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    /**
     * Looks up each row's views once per holder, so binding only sets values.
     */
    inner class SimilarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.titleTv)
        var contentTypeTv: TextView = itemView.findViewById(R.id.contentTypeTv)
        var durationTv: TextView = itemView.findViewById(R.id.durationTv)
        var catThumbnailIv: ImageView = itemView.findViewById(R.id.imageIv)
        var freeIv: TextView = itemView.findViewById(R.id.freeIv)
    }
}
