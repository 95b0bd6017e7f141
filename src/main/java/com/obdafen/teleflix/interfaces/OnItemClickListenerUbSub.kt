/*
 * Callback interface whose one method, named like the interface, takes a nullable View and a
 * position.
 */
package com.obdafen.teleflix.interfaces

import android.view.View

interface OnItemClickListenerUbSub {
    fun OnItemClickListenerUbSub(itemView: View?, position: Int)
}
