/*
 * Wraps a Retrofit ApiService in methods that each send one request and fold the outcome into a
 * pair of the decoded body and an ApiError parsed from the error body. Gson, the OkHttp client,
 * Retrofit and the ApiService are built lazily as a chain, so the first API call creates all of
 * them, and the same Gson also reads error bodies. Every player-returning call except buyItem
 * publishes a successful result to AppViewModel.instance.product, and register, link and
 * refreshTokens write new tokens to tokenStore. getPlayer stamps the fetch time that isStale
 * reads. In the suspend methods, any exception except cancellation is swallowed into the failure
 * result.
 */
package app.network

import android.content.ContentResolver
import android.content.Context
import kotlinx.coroutines.CancellationException
import retrofit2.Response
import retrofit2.Retrofit
import com.summitgames.president.R
import retrofit2.converter.gson.GsonConverterFactory
import app.api.model.ApiError
import app.api.model.BuyItemRequest
import app.api.model.Game
import app.api.model.LinkRequest
import app.api.model.MatchMakingRequest
import app.api.model.MatchResponse
import app.api.model.Player
import app.api.model.RankResponse
import app.api.model.RefreshRequest
import app.api.model.RefreshResponse
import app.api.model.RegisterRequest
import app.api.model.Tournament
import app.api.model.TournamentRankResponse
import app.api.model.UpdateCountryCodeRequest
import app.api.model.UpdatePictureRequest
import app.api.model.UpdateUsernameColorRequest
import app.api.model.UpdateUsernameRequest
import com.google.gson.Gson
import app.ui.AppViewModel
import okhttp3.OkHttpClient
import app.settings2.GameSettings
import app.settings2.NetworkTokenStore

/**
 * REST API client built on Retrofit, accessed through [instance].
 *
 * Calls return a pair of the response body and the parsed error body; both are
 * null when the request fails without an error body or throws.
 */
class NetworkService private constructor() {
    /**
     * lazy(GsonProvider) calls the provider once, on first use, so this service keeps one lenient
     * Gson for both the converter and the error bodies.
     */
    private val gsonLazy = lazy(GsonProvider)
    /**
     * The OkHttp client works the same way: HttpClientProvider runs once, so every request shares
     * one client and its AuthInterceptor.
     */
    private val httpClientLazy = lazy(HttpClientProvider)

    /**
     * baseUrl is declared below but is read only when this lazy first runs, after construction, so
     * it is already set. Building Retrofit also forces httpClient and gson.
     */
    private val retrofitLazy: Lazy<Retrofit> = lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(this.httpClient)
            .addConverterFactory(GsonConverterFactory.create(this.gson))
            .build()
    }

    /**
     * Reading client triggers the whole chain: the ApiService, then Retrofit, then the OkHttp
     * client and Gson.
     */
    private val clientLazy: Lazy<ApiService> = lazy { this.retrofit.create(ApiService::class.java) }
    /** The server's base URL (setting app.server.url); the sockets are opened under it too. */
    val baseUrl: String = System.getProperty("app.server.url") ?: "https://api.backend.example"

    /**
     * Must be assigned before deleteAccount, link, refreshTokens or register run. An unassigned
     * store throws UninitializedPropertyAccessException, which their catch blocks turn into the
     * failure result.
     */
    lateinit var tokenStore: NetworkTokenStore
    lateinit var context: Context
    lateinit var contentResolver: ContentResolver
    /**
     * Epoch milliseconds of the last getPlayer attempt; null until the first one.
     */
    private var lastFetchTime: Long? = null

    private val client: ApiService
        get() = this.clientLazy.value

    private val gson: Gson
        get() = this.gsonLazy.value

    private val httpClient: OkHttpClient
        get() = this.httpClientLazy.value

    private val retrofit: Retrofit
        get() = this.retrofitLazy.value

    // True when the player has never been fetched or the last fetch is older than a minute.
    fun isStale(): Boolean {
        val lastFetch = this.lastFetchTime
        if (lastFetch == null)
            return true

        // The comparison is strictly greater. With a fetch at 1,000,000 ms, a time of 1,060,000
        // gives 60,000 and is still fresh, while 1,060,001 is stale.
        return System.currentTimeMillis() - lastFetch > 60000L
    }

    fun isAvailable(): Boolean {
        return false
    }

    /**
     * Template for the suspend calls below. A 2xx response yields (body, null), and the body
     * itself may be null. A non-2xx response with an error body yields (null, parsed error).
     * Anything else, including a failure to parse the error body, falls through to (null, null).
     */
    suspend fun registerTournament(tournamentID: String): Pair<Tournament?, ApiError?> {
        try {
            val response = this.client.registerTournament(tournamentID)
            if (response.isSuccessful) {
                return Pair(response.body(), null)
            }

            val errorBody = response.errorBody()
            if (errorBody != null) {
                // Gson returns null for an empty error body, so this can also give (null, null).
                // Malformed JSON throws and is caught below.
                val error = this.gson.fromJson(errorBody.charStream(), ApiError::class.java)
                return Pair(null, error)
            }
        } catch (exception: Exception) {
            // A cancelled caller stops here instead of going on with no result.
            if (exception is CancellationException) throw exception
            // no-op
        }

        return Pair(null, null)
    }

    /**
     * On success this also writes the body, even a null one, into AppViewModel.instance.product
     * before returning it.
     */
    suspend fun updateCountryCode(request: UpdateCountryCodeRequest): Pair<Player?, ApiError?> {
        try {
            val response = this.client.updateCountryCode(request)
            if (response.isSuccessful) {
                AppViewModel.instance.product.value = response.body()
                return Pair(response.body(), null)
            }

            val errorBody = response.errorBody()
            if (errorBody != null) {
                val err = this.gson.fromJson(errorBody.charStream(), ApiError::class.java)
                return Pair(null, err)
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            // no-op
        }

        return Pair(null, null)
    }

    /**
     * Same flow as updateCountryCode: the returned player replaces product.
     */
    suspend fun updatePicture(request: UpdatePictureRequest): Pair<Player?, ApiError?> {
        try {
            val response = this.client.updatePicture(request)
            if (response.isSuccessful) {
                AppViewModel.instance.product.value = response.body()
                return Pair(response.body(), null)
            }

            val errorBody = response.errorBody()
            if (errorBody != null) {
                val err = this.gson.fromJson(errorBody.charStream(), ApiError::class.java)
                return Pair(null, err)
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            // no-op
        }

        return Pair(null, null)
    }

    /**
     * Replaces product with the returned player even when the server altered the name; the snack
     * message is shown in addition.
     */
    suspend fun updateUsername(request: UpdateUsernameRequest): Pair<Player?, ApiError?> {
        try {
            val response = this.client.updateUsername(request)
            if (response.isSuccessful) {
                val player = response.body()
                // A missing body or username compares as the empty string, so it counts as a
                // mismatch for any non-empty requested name. For example, requesting "Ace" and
                // getting "Ace2" back shows the message.
                val username = player?.username ?: ""

                // A returned name that differs from the requested one was rejected.
                if (username != request.username) {
                    AppViewModel.instance.displaySnackMessage(
                        AppViewModel.instance.app.getString(R.string.INAPPROPRIATE_NAME)
                    )
                }

                AppViewModel.instance.product.value = response.body()
                return Pair(response.body(), null)
            }

            val errorBody = response.errorBody()
            if (errorBody != null) {
                val err = this.gson.fromJson(errorBody.charStream(), ApiError::class.java)
                return Pair(null, err)
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            // no-op
        }

        return Pair(null, null)
    }

    /**
     * Publishes the returned player to product on success, like the other profile updates.
     */
    suspend fun updateUsernameColor(request: UpdateUsernameColorRequest): Pair<Player?, ApiError?> {
        try {
            val response = this.client.updateUsernameColor(request)
            if (response.isSuccessful) {
                AppViewModel.instance.product.value = response.body()
                return Pair(response.body(), null)
            }

            val errorBody = response.errorBody()
            if (errorBody != null) {
                val err = this.gson.fromJson(errorBody.charStream(), ApiError::class.java)
                return Pair(null, err)
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            // no-op
        }

        return Pair(null, null)
    }

    /**
     * Unlike the profile updates, a successful purchase returns the player without touching
     * AppViewModel.instance.product.
     */
    suspend fun buyItem(request: BuyItemRequest): Pair<Player?, ApiError?> {
        try {
            val response = this.client.buyItem(request)
            if (response.isSuccessful) {
                return Pair(response.body(), null)
            }

            val errorBody = response.errorBody()
            if (errorBody != null) {
                val err = this.gson.fromJson(errorBody.charStream(), ApiError::class.java)
                return Pair(null, err)
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            // no-op
        }

        return Pair(null, null)
    }

    /**
     * Returns true only for a 2xx response. It then clears product, sets pending, drops both
     * tokens and marks the settings as having no account, in that order. Failures give false, with
     * the parsed error when the server sent one.
     */
    suspend fun deleteAccount(): Pair<Boolean, ApiError?> {
        try {
            val response = this.client.deleteAccount()
            if (response.isSuccessful) {
                AppViewModel.instance.product.value = null
                AppViewModel.instance.pending.value = true
                this.tokenStore.clearTokens()
                GameSettings.settings.isNoAccount = true
                return Pair(true, null)
            }

            val errorBody = response.errorBody()
            if (errorBody != null) {
                val err = this.gson.fromJson(errorBody.charStream(), ApiError::class.java)
                return Pair(false, err)
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            // no-op
        }

        return Pair(false, null)
    }

    suspend fun getPlayer(): Pair<Player?, ApiError?> {
        // The time is stamped before the request, so a failed or still-running fetch also makes
        // isStale report fresh for the next minute.
        this.lastFetchTime = System.currentTimeMillis()

        try {
            val response = this.client.getPlayer()
            if (response.isSuccessful) {
                val player = response.body()
                // A null player makes the ?. chain null, which isNullOrEmpty treats as empty, so
                // the overlay opens only for a non-empty results list.
                if (!player?.tournamentResults.isNullOrEmpty()) {
                    AppViewModel.instance.showOverlay(AppViewModel.Scene.TournamentResult)
                }

                AppViewModel.instance.product.value = player
                // Runs only after product holds the new player, and only on a 2xx response.
                AppViewModel.instance.applyNoAdsPromotion()
                return Pair(player, null)
            }

            val errorBody = response.errorBody()
            if (errorBody != null) {
                val err = this.gson.fromJson(errorBody.charStream(), ApiError::class.java)
                return Pair(null, err)
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            // no-op
        }

        return Pair(null, null)
    }

    suspend fun getPrivateGames(): Pair<List<Game>?, ApiError?> {
        try {
            val response = this.client.getPrivateGames()
            if (response.isSuccessful) {
                return Pair(response.body(), null)
            }

            val errorBody = response.errorBody()
            if (errorBody != null) {
                val err = this.gson.fromJson(errorBody.charStream(), ApiError::class.java)
                return Pair(null, err)
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            // no-op
        }

        return Pair(null, null)
    }

    /**
     * size has a default but playerID does not, so callers keep 20 only by naming playerID, e.g.
     * getRank(playerID = id).
     */
    suspend fun getRank(
        size: Int = 20,
        playerID: String?
    ): Pair<RankResponse?, ApiError?> {
        try {
            // Without a player the overall ranking is requested instead.
            val response = (if (playerID != null) this.client.getRank(size, playerID) else null)
                ?: this.client.getRankAll(size)
            if (response.isSuccessful) {
                return Pair(response.body(), null)
            }

            val errorBody = response.errorBody()
            if (errorBody != null) {
                val err = this.gson.fromJson(errorBody.charStream(), ApiError::class.java)
                return Pair(null, err)
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            // no-op
        }

        return Pair(null, null)
    }

    suspend fun getTournament(): Pair<List<Tournament>?, ApiError?> {
        try {
            val response = this.client.getTournament()
            if (response.isSuccessful) {
                return Pair(response.body(), null)
            }

            val errorBody = response.errorBody()
            if (errorBody != null) {
                val err = this.gson.fromJson(errorBody.charStream(), ApiError::class.java)
                return Pair(null, err)
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            // no-op
        }

        return Pair(null, null)
    }

    /**
     * The same default-argument rule as getRank applies: size stays 20 only when playerID and
     * tournamentID are passed by name.
     */
    suspend fun getTournamentRank(
        size: Int = 20,
        playerID: String?,
        tournamentID: String
    ): Pair<TournamentRankResponse?, ApiError?> {
        try {
            // Without a player the overall tournament ranking is requested instead.
            val response = (if (playerID != null) this.client.getTournamentRank(size, playerID, tournamentID) else null)
                ?: this.client.getTournamentRankAll(size, tournamentID)
            if (response.isSuccessful) {
                return Pair(response.body(), null)
            }

            val errorBody = response.errorBody()
            if (errorBody != null) {
                val err = this.gson.fromJson(errorBody.charStream(), ApiError::class.java)
                return Pair(null, err)
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            // no-op
        }

        return Pair(null, null)
    }

    /**
     * Stores both tokens from the returned player before publishing it. A null body leaves the
     * stored tokens as they were but still sets product to null.
     */
    suspend fun link(request: LinkRequest): Pair<Player?, ApiError?> {
        try {
            val response = this.client.link(request)
            if (response.isSuccessful) {
                val player = response.body()

                if (player != null) {
                    this.tokenStore.setAccessToken(player.accessToken)
                    this.tokenStore.setRefreshToken(player.refreshToken)
                }

                AppViewModel.instance.product.value = player
                return Pair(player, null)
            }

            val errorBody = response.errorBody()
            if (errorBody != null) {
                val err = this.gson.fromJson(errorBody.charStream(), ApiError::class.java)
                return Pair(null, err)
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            // no-op
        }

        return Pair(null, null)
    }

    /**
     * The request may be null and is passed to the API as is.
     */
    suspend fun match(request: MatchMakingRequest?): Pair<MatchResponse?, ApiError?> {
        try {
            val response = this.client.match(request)
            if (response.isSuccessful) {
                return Pair(response.body(), null)
            }

            val errorBody = response.errorBody()
            if (errorBody != null) {
                val err = this.gson.fromJson(errorBody.charStream(), ApiError::class.java)
                return Pair(null, err)
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            // no-op
        }

        return Pair(null, null)
    }

    // Synchronously refreshes the stored tokens; returns null when no tokens are stored or the call fails.
    fun refreshTokens(): Response<RefreshResponse>? {
        // This is not a suspend function. execute() blocks the calling thread, and the catch below
        // swallows every exception, so callers get only a response or null.
        try {
            val accessToken = this.tokenStore.getAccessToken()
            val refreshToken = this.tokenStore.getRefreshToken()
            if (accessToken != null && refreshToken != null) {
                // RefreshRequest takes the refresh token first, then the access token.
                val response = this.client.refresh(RefreshRequest(refreshToken, accessToken)).execute()
                if (response.isSuccessful) {
                    val refreshed = response.body()

                    if (refreshed != null) {
                        this.tokenStore.setAccessToken(refreshed.accessToken)
                        this.tokenStore.setRefreshToken(refreshed.refreshToken)
                    }
                }
                // Returned even when not successful, so the caller can inspect the status. Stored
                // tokens change only for a 2xx response with a body.
                return response
            }
        } catch (exception: Exception) {
            // no-op
        }

        return null
    }

    /**
     * On a 2xx response with a body, this stores the tokens first and then returns getPlayer's
     * result. The player therefore comes from a second request, which also updates product and the
     * fetch time.
     */
    suspend fun register(request: RegisterRequest): Pair<Player?, ApiError?> {
        try {
            val response = this.client.register(request)
            if (response.isSuccessful) {
                val data = response.body()
                if (data != null) {
                    this.tokenStore.setAccessToken(data.accessToken)
                    this.tokenStore.setRefreshToken(data.refreshToken)
                    return this.getPlayer()
                }
            } else {
                val errorBody = response.errorBody()
                if (errorBody != null) {
                    val err = this.gson.fromJson(errorBody.charStream(), ApiError::class.java)
                    return Pair(null, err)
                }
            }

            // Reached for a 2xx response without a body, or an error response without an error
            // body.
            return Pair(null, null)
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            // no-op
        }

        return Pair(null, null)
    }

    /**
     * Holds the only instance the private constructor ever yields; the object is initialized on
     * its first access.
     */
    internal object SingletonHolder {
        val instance: NetworkService = NetworkService()
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first reads of instance get the
         * same object from NetworkServiceProvider.
         */
        private val lazyInstance: Lazy<NetworkService> = lazy(NetworkServiceProvider)

        val instance: NetworkService
            get() = lazyInstance.value
    }
}
