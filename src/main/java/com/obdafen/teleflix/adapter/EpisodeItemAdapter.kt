/*
 * Binds a nullable list of episodes into RecyclerView rows from one layout, showing a title,
 * optional cp and duration labels, a free badge and a Glide-loaded thumbnail. A single
 * selectedPosition is shared by all rows. Tapping a row passes its position and episode to the
 * registered ItemClickListener, stores that position and rebinds every row, so only the selected
 * row gets the now-playing overlay. setItemClickListener must be called before any row is tapped.
 */
package com.obdafen.teleflix.adapter

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.response.dramaSerial.Episodelist
import com.obdafen.teleflix.utils.SessionManager

class EpisodeItemAdapter(private val context: Context?, private val contentList: List<Episodelist>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts at 0, so the first episode is marked as playing before any tap.
     */
    private var selectedPosition = 0
    private var sessionManager: SessionManager? = null
    private var setitemClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_similar_video, parent, false)
        return HorizontalListViewHolder(view)
    }

    override fun getItemCount(): Int {
        // contentList must be non-null; an empty list gives zero rows.
        return contentList!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as HorizontalListViewHolder
        val episodelist: Episodelist = contentList!![position]
        // A new SessionManager is built on every bind and replaces the previous one; context must
        // be non-null here.
        sessionManager = SessionManager(context!!)
        if (episodelist.title.isNullOrEmpty()) {
            viewHolder.titleTv.text = "No name found"
        } else {
            viewHolder.titleTv.text = episodelist.title
        }
        if (episodelist.cp.isNullOrEmpty()) {
            viewHolder.contentTypeTv.visibility = View.GONE
        } else {
            viewHolder.contentTypeTv.visibility = View.VISIBLE
            viewHolder.contentTypeTv.text = episodelist.cp
        }
        if (episodelist.duration.isNullOrEmpty()) {
            viewHolder.durationTv.visibility = View.GONE
        } else {
            viewHolder.durationTv.visibility = View.VISIBLE
            viewHolder.durationTv.text = "| " + episodelist.duration
        }
        // A play status of 1 hides the free badge on every row, whatever the episode's isfree
        // value.
        if (sessionManager!!.getPlayStatus()==1) {
            viewHolder.freeIv.visibility = View.GONE
        }else{
            // Any other value, including null, shows the badge: for example, isfree "1" or null
            // gives VISIBLE, and only "0" hides it.
            if (episodelist.isfree.equals("0")) {
                viewHolder.freeIv.visibility = View.GONE
            } else {
                viewHolder.freeIv.visibility = View.VISIBLE
            }
        }

        Glide.with(viewHolder.itemView.context).load(episodelist.image).into(viewHolder.catThumbnailIv)

        viewHolder.itemView.setOnClickListener {
            // Passes the position captured when the row was bound, not the holder's current
            // adapter position.
            setitemClickListener!!.onItemClickListener(position, episodelist)
            selectedPosition = position
            // A full refresh rebinds every row, so the previously selected row loses its overlay
            // and the new one gains it.
            notifyDataSetChanged()
        }
        if (selectedPosition == position) {
            // Mark the selected episode as playing after a short delay
            // Skipped when the holder shows another row, or another row is selected, by then.
            Handler().postDelayed({
                if (selectedPosition == position && viewHolder.bindingAdapterPosition == position) {
                    viewHolder.nowPlayingTv.visibility = View.VISIBLE
                    viewHolder.viewShadow.visibility = View.VISIBLE
                    viewHolder.imageViewPlay.visibility = View.GONE
                }
            }, 500)

        } else {
            // Resetting the overlay at once also clears it from a recycled holder that last showed
            // the selected row.
            viewHolder.nowPlayingTv.visibility = View.GONE
            viewHolder.viewShadow.visibility = View.GONE
            viewHolder.imageViewPlay.visibility = View.VISIBLE
        }
    }

    interface ItemClickListener {
        fun onItemClickListener(position: Int, content: Episodelist)
    }

    fun setItemClickListener(setitemClickListener: ItemClickListener) {
        this.setitemClickListener = setitemClickListener
    }

    inner class HorizontalListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.titleTv)
        var contentTypeTv: TextView = itemView.findViewById(R.id.contentTypeTv)
        var durationTv: TextView = itemView.findViewById(R.id.durationTv)
        var catThumbnailIv: ImageView = itemView.findViewById(R.id.imageIv)
        var freeIv: TextView = itemView.findViewById(R.id.freeIv)
        var imageViewPlay: ImageView = itemView.findViewById(R.id.imageViewPlay)
        var viewShadow: View = itemView.findViewById(R.id.viewShadow)
        var nowPlayingTv: TextView = itemView.findViewById(R.id.nowPlayingTv)
    }
}
