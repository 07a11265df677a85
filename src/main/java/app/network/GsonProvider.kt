/*
 * Supplies a lenient Gson, built anew on each invocation.
 */
package app.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal object GsonProvider : () -> Gson {
    override fun invoke(): Gson {
        return GsonBuilder().setLenient().create()
    }
}
