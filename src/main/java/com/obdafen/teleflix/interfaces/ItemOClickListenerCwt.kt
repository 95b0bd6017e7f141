/*
 * Single-method callback interface that passes an integer position and a Content value.
 */
package com.obdafen.teleflix.interfaces

import com.obdafen.teleflix.api.response.homeView.Content

interface ItemOClickListenerCwt {
    fun onItemClickListenerCwt(position: Int,content: Content)
}
