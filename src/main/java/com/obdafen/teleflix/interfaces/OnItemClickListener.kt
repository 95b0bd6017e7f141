/*
 * Single-method callback interface that receives a possibly null View and an integer position.
 */
package com.obdafen.teleflix.interfaces

import android.view.View

interface OnItemClickListener {
    fun onItemClickListener(
        view: View?,
         position: Int,
    );
}
