// Stand-in for the card slider library com.github.islamkhsh (not served by any registry here):
// only the members this app calls, written for it.
package com.github.islamkhsh

import androidx.recyclerview.widget.RecyclerView

/** An adapter of the slider's cards: subclasses bind each card in bindVH. */
abstract class CardSliderAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    abstract fun bindVH(holder: VH, position: Int)

    final override fun onBindViewHolder(holder: VH, position: Int) = bindVH(holder, position)
}
