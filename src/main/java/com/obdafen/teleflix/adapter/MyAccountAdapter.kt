/*
 * Shows a subscription history list, where each Subscriptionlog becomes one item_sub_history row
 * with a title, a date and an amount. The list is fixed when the adapter is built, so the row
 * count is its size. Binding reads the entry at the given position and fills the three text views
 * of the holder.
 */
package com.obdafen.teleflix.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.response.subscribtion.Subscriptionlog

class MyAccountAdapter(
    private val context: Context?,
    private val contentList: List<Subscriptionlog?>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the three text views of one history row, looked up once when the row is inflated so
     * that binding does not search the view tree again.
     */
    inner class HorizontalListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var packTitleTv: TextView = itemView.findViewById(R.id.packTitleTv)
        var packDateTv: TextView = itemView.findViewById(R.id.packDateTv)
        var packAmountTv: TextView = itemView.findViewById(R.id.packAmountTv)
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sub_history, parent, false)
        return HorizontalListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val subscriptionlog = contentList[position]
        val listViewHolder = holder as HorizontalListViewHolder
        // Entries must be non-null here. The title uses pack and falls back to purpose when pack
        // is null or empty; for example, pack "" with purpose "Renewal" shows "Renewal".
        if (subscriptionlog!!.pack.isNullOrEmpty()) {
            listViewHolder.packTitleTv.text=subscriptionlog.purpose
        } else {
            listViewHolder.packTitleTv.text=subscriptionlog.pack
        }
        listViewHolder.packDateTv.text=subscriptionlog.datetime
        // A missing amount still shows a taka value of "৳00.00". Otherwise the raw amount string
        // gets the prefix, so "50" shows "৳50".
        if (subscriptionlog.amount.isNullOrEmpty()) {
            listViewHolder.packAmountTv.text="৳00.00"
        } else {
            listViewHolder.packAmountTv.text="৳"+subscriptionlog.amount
        }
    }
}
