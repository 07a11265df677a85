package app.api.model

import h9.c_2

/**
 * Same fields and annotation keys as RefreshResponse, with non-null tokens.
 */
data class RegisterResponse(
    @c_2("refresh_token")
    var refreshToken: String,
    @c_2("access_token")
    var accessToken: String
)
