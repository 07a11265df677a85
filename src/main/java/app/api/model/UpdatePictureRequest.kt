package app.api.model

import h9.c_2

/**
 * Single non-null field whose property name matches its annotation key.
 */
data class UpdatePictureRequest(
    @c_2("picture")
    val picture: String
)
