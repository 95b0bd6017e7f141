/*
 * Shows a list of Content items as video tiles in a RecyclerView, each tile filled with a title, a
 * genre and duration line, a Glide-loaded thumbnail and a label that appears unless isfree is "0".
 * The list passed in is kept and grown in place by addNewVideosToList, which redraws every row.
 * Taps go to one ItemOClickListener, which has to be set through setItemClickListener before any
 * row is clicked.
 */
package com.obdafen.teleflix.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.response.homeView.Content
import com.obdafen.teleflix.utils.showLogE
import com.makeramen.roundedimageview.RoundedImageView

class SearchAdapter(
    private var context: Context,
    private var  mList: MutableList<Content>

) :
    RecyclerView.Adapter<SearchAdapter.SearchViewHolder>() {

    /**
     * Stays null until setItemClickListener is called, and the click handler dereferences it with
     * !!.
     */
    private var setItemClickListener: ItemOClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_single_video, parent, false)!!
        return SearchViewHolder(view)
    }

    override fun getItemCount(): Int {
         return mList.size
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        val currentItem =   mList[position]
        // A null name throws here. An empty name hides the title view, and the else branch makes
        // it visible again on a recycled holder.
        val title = currentItem.name!!
        if (title.isNotEmpty()){
            holder.titleTv.visibility=View.VISIBLE
            holder.titleTv.text = title
        }else{
            holder.titleTv.visibility=View.GONE
        }
        // For example, genre "Drama" and duration 45 give "Drama | 45m".
        holder.genreTv.text = currentItem.genre+" | "+currentItem.duration +"m"
        showLogE("Search image- width: "+(context.resources.displayMetrics.widthPixels / 2)/ context.resources.displayMetrics.density)
        Glide.with(context).load(currentItem.imageLocation).placeholder(R.drawable.no_img).into(holder.catThumbnailIv)
        holder.itemView.setOnClickListener {
            setItemClickListener!!.onItemClickListener(position, currentItem)
        }
        // Any isfree value other than "0", null included, shows the label.
        if (currentItem.isfree=="0"){
            holder.isFreeTv.visibility = View.GONE

        }else{
            holder.isFreeTv.visibility = View.VISIBLE

        }
    }

    inner class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.titleTv)
        var genreTv: TextView = itemView.findViewById(R.id.hostNameTv)
        var catThumbnailIv: RoundedImageView = itemView.findViewById(R.id.imageIv)
        var isFreeTv: TextView = itemView.findViewById(R.id.isFreeTv)
    }

    /**
     * Appends after the current items, so existing positions keep their indices. The whole data
     * set is redrawn, not only the new range.
     */
    fun addNewVideosToList(newList: List<Content>) {
        mList.addAll(newList)
        Log.e("tag", "notified")
        notifyDataSetChanged()
    }

    interface ItemOClickListener {
        fun onItemClickListener(position: Int, content: Content)
    }

    fun setItemClickListener(setItemClickListener: ItemOClickListener) {
        this.setItemClickListener = setItemClickListener
    }

}
