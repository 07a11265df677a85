package app.network

import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Registered both as the client's interceptor, which adds the stored access token to every request,
 * and as its authenticator, which on a 401 refreshes the tokens through NetworkService.refreshTokens() and
 * retries once with the new access token.
 */
class AuthInterceptor : Interceptor, Authenticator {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = NetworkService.instance.tokenStore.getAccessToken() ?: return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        // A refused refresh, or a request already retried, ends with the 401.
        if (response.request.url.encodedPath.endsWith("/auth/refresh") || response.priorResponse != null) {
            return null
        }
        val refreshed = NetworkService.instance.refreshTokens()?.body() ?: return null
        return response.request.newBuilder().header("Authorization", "Bearer ${refreshed.accessToken}").build()
    }
}
