/*
 * Lists content items as rows with a title, provider, genre, duration, free badge and thumbnail,
 * and reports taps to a registered listener. The caller registers an ItemOClickListener through
 * setItemClickListener. It may later append pages with addNewVideosToList, which grows the shared
 * mutable list and redraws every row. Binding reads the play status from a SessionManager built on
 * the adapter's context, which must be non-null, to decide whether the free badge shows.
 */
package com.obdafen.teleflix.adapter

import android.annotation.SuppressLint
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

class MyListAdapter(
    private val context: Context?,
    private val contentViewType: String,
    private val contentList: MutableList<Content>,

    ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rebuilt from the context on every bind, and null until the first row is bound.
     */
    private var sessionManager: SessionManager? = null

    companion object {
        const val CONTENT_VIEW_TYPE_SQUIRE_1 = "1"
    }

    inner class HorizontalListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.titleTv)
        var catHostNameTv: TextView = itemView.findViewById(R.id.hostNameTv)
        var contentTypeTv: TextView = itemView.findViewById(R.id.contentTypeTv)
        var durationTv: TextView = itemView.findViewById(R.id.durationTv)
        var catThumbnailIv: ImageView = itemView.findViewById(R.id.imageIv)
        var isFreeTv: TextView = itemView.findViewById(R.id.isFreeTv)
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The when has only an else branch, so every view type inflates item_my_list.
        return when (contentViewType) {
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_my_list, parent, false)
                HorizontalListViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return contentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {

        sessionManager = SessionManager(context!!)
        val content = contentList[position]
        // Rows are filled only when the view type equals "1". For any other value, the inflated
        // row keeps its layout defaults.
        if (contentViewType == CONTENT_VIEW_TYPE_SQUIRE_1) {
            val listViewHolder = holder as HorizontalListViewHolder
            if (content.name.isNullOrEmpty()) listViewHolder.titleTv.text = "No name found" else {
                listViewHolder.titleTv.text = content.name
            }
            // Optional fields hide their view with GONE instead of leaving it blank. Each filled
            // branch sets VISIBLE again because a recycled holder may still carry GONE from an
            // earlier row.
            if (content.cp.isNullOrEmpty()) {
                listViewHolder.catHostNameTv.visibility = View.GONE
            } else {
                listViewHolder.catHostNameTv.visibility = View.VISIBLE
                listViewHolder.catHostNameTv.text = content.cp
            }
            if (content.genre.isNullOrEmpty()) {
                listViewHolder.contentTypeTv.visibility = View.GONE
            } else {
                listViewHolder.contentTypeTv.visibility = View.VISIBLE
                listViewHolder.contentTypeTv.text = content.genre
            }
            if (content.duration.isNullOrEmpty()) {
                listViewHolder.durationTv.visibility = View.GONE
            } else {
                listViewHolder.durationTv.visibility = View.VISIBLE
                // Duration is shown after a bar separator, so "12:30" becomes "| 12:30".
                listViewHolder.durationTv.text= "| "+content.duration
            }
            // The free badge is hidden when play status is 1, otherwise hidden when isfree is "0",
            // and shown in all other cases. For example, play status 0 with isfree "1" shows it.
            if (sessionManager!!.getPlayStatus()==1){
                listViewHolder.isFreeTv.visibility = View.GONE
            }else if (content.isfree.equals("0")){
                listViewHolder.isFreeTv.visibility = View.GONE
            }else {
                listViewHolder.isFreeTv.visibility = View.VISIBLE
            }
            Glide.with(listViewHolder.itemView.context)
                .load(content.imageLocation)
                .into(listViewHolder.catThumbnailIv)

            // The lambda captures this bind's position and content. A listener must be set before
            // any tap, since it is dereferenced with !!.
            listViewHolder.itemView.setOnClickListener {
                setItemClickListener!!.onItemClickListener(position,content)
            }
        }
    }

    /**
     * Appends at the end of the list and redraws all rows, not only the inserted range.
     */
    fun addNewVideosToList(content: List<Content>) {
        contentList.addAll(content)
        Log.e("tag", "notified")
        notifyDataSetChanged()
    }

    private var setItemClickListener: ItemOClickListener? =null
    interface ItemOClickListener {
        fun onItemClickListener(position: Int,content: Content)
    }
    fun setItemClickListener(setItemClickListener: ItemOClickListener){
        this.setItemClickListener=setItemClickListener
    }
}
