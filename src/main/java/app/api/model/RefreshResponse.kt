package app.api.model

import h9.c_2

/**
 * Both tokens are non-null vars, so either one can be replaced in place.
 */
data class RefreshResponse(
    @c_2("refresh_token")
    var refreshToken: String,
    @c_2("access_token")
    var accessToken: String
)
