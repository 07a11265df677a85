/*
 * Wraps a single ApiErrorDetail as its value property, with data-class value equality.
 */
package app.api.model

data class ApiError(val value:ApiErrorDetail)
