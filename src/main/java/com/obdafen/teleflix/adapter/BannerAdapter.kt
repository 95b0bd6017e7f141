/*
 * Feeds a card slider with banner posters taken from a list of Content. Each card inflates
 * item_banner_content, then bindVH loads that item's imageLocation into the card's posterImg with
 * Glide and sends taps to the supplied listener with the card's position and item.
 */
package com.obdafen.teleflix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.response.homeView.Content
import com.github.islamkhsh.CardSliderAdapter

class BannerAdapter(private val context: Context, private val contents: List<Content>,
                    private val itemOClick: HomeMainAdapter.ItemOClickListenerCwt
) : CardSliderAdapter<BannerAdapter.BannerViewHolder>() {

    /**
     * The card count follows the list given at construction, so an empty list yields no cards.
     */
    override fun getItemCount(): Int = contents.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_banner_content, parent, false)
        return BannerViewHolder(view)
    }

    override fun bindVH(holder: BannerViewHolder, position: Int) {
        val content = contents[position]
        val poster = content.imageLocation
        // The same no_img drawable shows while loading and when loading fails; corners are rounded
        // by 3 pixels.
        Glide.with(context)
            .load(poster)
            .transform(RoundedCorners(3))
            .placeholder(R.drawable.no_img)
            .error(R.drawable.no_img)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.posterImg)
        // The listener captures the position and item at bind time, so rebinding replaces it with
        // the current card's values.
        holder.itemView.setOnClickListener {
            itemOClick.onItemClickListenerCwt(position, content)
        }
    }

    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The image view is looked up once per holder, so rebinding reuses it.
         */
        internal val posterImg: ImageView = itemView.findViewById(R.id.posterImg)
    }

}
