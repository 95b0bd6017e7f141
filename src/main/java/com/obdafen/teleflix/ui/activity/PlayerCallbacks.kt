package com.obdafen.teleflix.ui.activity

import android.util.Log
import com.obdafen.teleflix.adapter.EpisodeItemAdapter
import com.obdafen.teleflix.adapter.SimilarItemAdapter
import com.obdafen.teleflix.api.response.dramaSerial.Episodelist
import com.obdafen.teleflix.api.response.homeView.Content
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Loads the tapped episode of a serial into the player. */
class SerialItemClickListener(private val player: PlayerActivity) : EpisodeItemAdapter.ItemClickListener {
    override fun onItemClickListener(position: Int, content: Episodelist) {
        player.fetchContentFromServer(content.mediaid)
    }
}

/** Loads the tapped similar item into the player, from its start. */
class SimilarItemClickListener(private val player: PlayerActivity) : SimilarItemAdapter.ItemClickListener {
    override fun onItemClickListener(position: Int, content: Content) {
        player.cc = content.contentid
        player.videoPlayPosition = 0
        player.fetchContentFromServer(content.contentid)
    }
}

/** The answer to a full play-time post; the backend's reply is not JSON, so it lands in onFailure. */
class PostPlayTimeCallback : Callback<Any> {
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        Log.e("tag", "play time post answered " + response.code())
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        Log.e("tag", "done play time post " + t.message)
    }
}

/** The answer to a preview play-time post, as PostPlayTimeCallback. */
class PostPrevTimeCallback : Callback<Any> {
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        Log.e("tag", "preview time post answered " + response.code())
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        Log.e("tag", "done preview time post " + t.message)
    }
}
