package app.network

import gson.Gson
import gson.GsonBuilder

/**
 * Invoked once per NetworkService through gsonLazy, and that Gson also parses error bodies.
 */
internal object GsonProvider : () -> Gson {
    override fun invoke(): Gson {
        return GsonBuilder().c().create()
    }
}
