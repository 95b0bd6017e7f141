/*
 * Single-method callback interface that hands its implementer a title string.
 */
package com.obdafen.teleflix.interfaces

interface OnCardItemClickListener {
    fun onCardItemClickListener(title: String)
}
