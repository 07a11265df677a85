package app.network

import okhttp3.OkHttpClient

/**
 * Invoked once per NetworkService through httpClientLazy, so every request shares this client.
 */
internal object HttpClientProvider : () -> OkHttpClient {
    override fun invoke(): OkHttpClient {
        // The same interceptor instance is registered with both builder hooks.
        val interceptor = AuthInterceptor()
        return OkHttpClient.Builder().addInterceptor(interceptor).authenticator(interceptor).build()
    }
}
