package app.api.model

import h9.c_2

/**
 * The property is named usernameColor but its annotation key is user_color, so renaming the
 * property leaves the key unchanged.
 */
data class UpdateUsernameColorRequest(
    @c_2("user_color")
    val usernameColor: String
)
