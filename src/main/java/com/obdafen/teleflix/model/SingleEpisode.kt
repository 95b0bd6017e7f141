/*
 * Mutable holder of two nullable strings, with data-class equality and copy.
 */
package com.obdafen.teleflix.model

data class SingleEpisode(
    var episodeTitle:String?,
    var episodeCode:String?,
)
