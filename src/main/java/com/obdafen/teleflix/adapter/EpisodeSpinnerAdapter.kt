/*
 * Feeds a list of episodes to a Spinner, showing for each one only the part of episodeTitle before
 * its first semicolon, in both the closed view and the drop-down rows.
 */
package com.obdafen.teleflix.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.obdafen.teleflix.model.SingleEpisode

/**
 * The player's episode Spinner. Each item's episodeTitle is a "title;contentid" line, of which the
 * title is shown.
 */
class EpisodeSpinnerAdapter(context: Context, episodes: List<SingleEpisode>) :
    ArrayAdapter<SingleEpisode>(context, android.R.layout.simple_spinner_item, episodes) {

    init {
        // The drop-down rows use the platform's drop-down layout, while the closed view keeps
        // simple_spinner_item.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        showTitle(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        showTitle(super.getDropDownView(position, convertView, parent), position)

    /**
     * The TextView has already been filled by ArrayAdapter; this replaces its text. "Part 3;8812"
     * shows "Part 3", a title with no semicolon shows whole, and a null episodeTitle sets null
     * text.
     */
    private fun showTitle(view: View, position: Int): View {
        (view as TextView).text = getItem(position)!!.episodeTitle?.substringBefore(";")
        return view
    }
}
