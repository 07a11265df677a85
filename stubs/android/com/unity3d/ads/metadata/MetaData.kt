// Stand-in for Unity Ads' MetaData (com.unity3d.ads:unity-ads): keeps the values set and, on commit(), writes
// them to the "unityads-metadata" SharedPreferences, where the real SDK keeps them for its ads.
package com.unity3d.ads.metadata

import android.content.Context

class MetaData(private val context: Context) {
    private val values = HashMap<String, Any?>()

    operator fun set(key: String, value: Any?): Boolean {
        values[key] = value
        return true
    }

    fun commit() {
        val editor = context.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).edit()
        values.forEach { (key, value) -> editor.putString(key, value.toString()) }
        editor.apply()
    }
}
