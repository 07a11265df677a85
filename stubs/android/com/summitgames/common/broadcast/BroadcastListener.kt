// Stand-in for the maker's BroadcastListener library (com.summitgames.common.broadcast), which is not
// available: it tells whether another of the maker's apps is handing over its account. Here none is.
package com.summitgames.common.broadcast

import android.content.Context

object BroadcastListener {
    fun isActive(context: Context): Boolean = false
}
