/*
 * Lists subscription packages and labels each row's button Subscribe or Unsubscribe, depending on
 * whether the row is the user's current pack. packCode, given at construction, is compared with
 * each package's sub_pack. The matching row gets inverted colours and an Unsubscribe button, and
 * every other row gets a Subscribe button. A button tap goes to one of two caller-supplied
 * listeners, each receiving the row view and position.
 */
package com.obdafen.teleflix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obdafen.teleflix.R
import com.obdafen.teleflix.api.response.subscribtion.PackagesHistory
import com.obdafen.teleflix.interfaces.OnItemClickListener
import com.obdafen.teleflix.interfaces.OnItemClickListenerUbSub

class PackageAdapter(
    private var context :Context,
    private var packagesHistoryList :List<PackagesHistory>,
    private var itemClickListener: OnItemClickListener,
    private var unSubClickListener:OnItemClickListenerUbSub,
    private var playStatus:Int,
    private var packCode:String
) : RecyclerView.Adapter<PackageAdapter.PackageViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.subscription_item, parent, false)
        return PackageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return packagesHistoryList.size
    }

    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        val packagesHistory = packagesHistoryList[position]
        // Records the label chosen during this bind. The click lambda below captures it, so the
        // tap action follows the state at bind time.
        var btnText: String = ""
        val sub_text = packagesHistory.sub_text
        holder!!.packTypeTv!!.text=sub_text
        // A row counts as the current pack only when sub_pack equals packCode exactly.
        if (packCode.equals(packagesHistory.sub_pack)) {

            holder!!.subscriptionBTN!!.text = "Unsubscribe"
            // The current pack is highlighted with a white title and button on a colorPrimary row,
            // with black button text. The else branch sets each of these properties too, so a
            // recycled holder does not keep another row's highlight.
            holder!!.packTypeTv!!.setTextColor(context.resources.getColor(R.color.white))
            holder!!.subscriptionBTN!!.setBackgroundColor(context.resources.getColor(R.color.white))
            holder!!.subscriptionBTN!!.setTextColor(context.resources.getColor(R.color.black))
            holder!!.item_row!!.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))
            holder!!.subscriptionBTN!!.isEnabled=true
            btnText="Unsubscribe"
        }
        else {
            holder!!.packTypeTv!!.setTextColor(context.resources.getColor(R.color.textSecondary))
            holder!!.subscriptionBTN!!.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))
            holder!!.subscriptionBTN!!.setTextColor(context.resources.getColor(R.color.white))
            holder!!.item_row!!.setBackgroundColor(context.resources.getColor(R.color.surface))
            if (packCode.contains("nopack") ){
                holder!!.subscriptionBTN!!.text = "Subscribe"
                holder!!.subscriptionBTN!!.isEnabled=true
                btnText="Subscribe"
            }
            else{
                holder!!.subscriptionBTN!!.text = "Subscribe"
                holder!!.subscriptionBTN!!.isEnabled=true
                btnText="Subscribe"
            }
            // Reads the label back from the button, which both branches above set to "Subscribe".
            btnText=holder!!.subscriptionBTN!!.text.toString()

        }

        holder!!.subscriptionBTN!!.setOnClickListener {

            // contains is case-sensitive, and the s in "Unsubscribe" is lowercase, so that label
            // does not contain "Subscribe". Each label therefore reaches only its own listener.
            if (btnText.contains("Subscribe")) {
                itemClickListener.onItemClickListener(holder.itemView, position)
            } else if (btnText.contains("Unsubscribe")) {
                unSubClickListener.OnItemClickListenerUbSub(holder.itemView, position)
            }
        }

    }




    /**
     * Holds the title, button and row container of one package row, which binding recolours on
     * every call.
     */
    inner class PackageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var packTypeTv: TextView = itemView.findViewById(R.id.packTypeTv)
        var subscriptionBTN: Button = itemView.findViewById(R.id.subscriptionBTN)
        var item_row: LinearLayout = itemView.findViewById(R.id.item_row)
    }
}
