package com.obdafen.teleflix.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.obdafen.teleflix.R

/** The views of R.layout.activity_player. */
class ActivityPlayerBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val allEpisodesSP: Spinner = root.findViewById(R.id.allEpisodesSP)
    val andExoPlayerView: PlayerView = root.findViewById(R.id.andExoPlayerView)
    val commentLayout: LinearLayout = root.findViewById(R.id.commentLayout)
    val contentLayoutRL: LinearLayout = root.findViewById(R.id.contentLayoutRL)
    val contentType: TextView = root.findViewById(R.id.contentType)
    val duration: TextView = root.findViewById(R.id.duration)
    val info: TextView = root.findViewById(R.id.info)
    val myListLayout: LinearLayout = root.findViewById(R.id.myListLayout)
    val mylistIV: ImageView = root.findViewById(R.id.mylistIV)
    val playTv: TextView = root.findViewById(R.id.playTv)
    val previewIV: ImageView = root.findViewById(R.id.previewIV)
    val previewLayout: LinearLayout = root.findViewById(R.id.previewLayout)
    val productionHouse: TextView = root.findViewById(R.id.productionHouse)
    val progressBarMain: ProgressBar = root.findViewById(R.id.progressBarMain)
    val recyclerViewSI: RecyclerView = root.findViewById(R.id.recyclerViewSI)
    val roundedIV: RoundedImageView = root.findViewById(R.id.roundedIV)
    val shareLayout: LinearLayout = root.findViewById(R.id.shareLayout)
    val similarContentTv: TextView = root.findViewById(R.id.similarContentTv)
    val videoTitele: TextView = root.findViewById(R.id.videoTitele)
}
