/*
 * Declares the game server's endpoints for Retrofit: registration and token refresh, the player
 * profile and its edits, purchases, linking and deletion, rankings, tournaments, private games and
 * matchmaking. Every method except refresh is a suspend call returning Response. refresh returns a
 * Call so it can run blocking.
 */
package app.network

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
import app.api.model.RegisterResponse
import app.api.model.Tournament
import app.api.model.TournamentRankResponse
import app.api.model.UpdateCountryCodeRequest
import app.api.model.UpdatePictureRequest
import app.api.model.UpdateUsernameColorRequest
import app.api.model.UpdateUsernameRequest
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The game server's REST calls, created by NetworkService's Retrofit. Paths are relative to the base URL.
 */
interface ApiService {
    /**
     * Because these suspend calls return Response, a non-2xx status comes back as a value to check
     * rather than as a thrown exception.
     */
    @POST("auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<RegisterResponse>

    // Run synchronously with execute(), also from AuthInterceptor on a 401.
    @POST("auth/refresh")
    fun refresh(@Body request: RefreshRequest): Call<RefreshResponse>

    @GET("player")
    suspend fun getPlayer(): Response<Player>

    @PUT("player/username")
    suspend fun updateUsername(@Body request: UpdateUsernameRequest): Response<Player>

    @PUT("player/picture")
    suspend fun updatePicture(@Body request: UpdatePictureRequest): Response<Player>

    @PUT("player/country_code")
    suspend fun updateCountryCode(@Body request: UpdateCountryCodeRequest): Response<Player>

    @PUT("player/user_color")
    suspend fun updateUsernameColor(@Body request: UpdateUsernameColorRequest): Response<Player>

    @POST("player/buy")
    suspend fun buyItem(@Body request: BuyItemRequest): Response<Player>

    @DELETE("player")
    suspend fun deleteAccount(): Response<Unit>

    @POST("player/link")
    suspend fun link(@Body request: LinkRequest): Response<Player>

    @GET("rank")
    suspend fun getRank(@Query("size") size: Int, @Query("player_id") playerID: String): Response<RankResponse>

    /**
     * Same path as getRank, but the request carries no player_id query at all.
     */
    @GET("rank")
    suspend fun getRankAll(@Query("size") size: Int): Response<RankResponse>

    @GET("tournament")
    suspend fun getTournament(): Response<List<Tournament>>

    /**
     * The tournament id is put into the path, URL-encoded by Retrofit.
     */
    @POST("tournament/{id}/register")
    suspend fun registerTournament(@Path("id") tournamentID: String): Response<Tournament>

    @GET("tournament/rank")
    suspend fun getTournamentRank(
        @Query("size") size: Int,
        @Query("player_id") playerID: String,
        @Query("tournament_id") tournamentID: String
    ): Response<TournamentRankResponse>

    /**
     * Same path as getTournamentRank, but without the player_id query.
     */
    @GET("tournament/rank")
    suspend fun getTournamentRankAll(@Query("size") size: Int, @Query("tournament_id") tournamentID: String): Response<TournamentRankResponse>

    @GET("games")
    suspend fun getPrivateGames(): Response<List<Game>>

    /**
     * The returned id is what PlayerStatus.start opens the matchmaking socket on.
     */
    @POST("match")
    suspend fun match(@Body request: MatchMakingRequest?): Response<MatchResponse>
}
