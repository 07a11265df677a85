package app.api.model

import h9.c_2

/**
 * Both fields are non-null and fixed once the request is built.
 */
data class RegisterRequest(
    @c_2("username")
    val username: String,
    @c_2("country_code")
    val countryCode: String,
)
