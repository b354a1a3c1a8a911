/*
 * A success value or a failure cause; Failure's message is empty when the cause has none.
 */
package lorlavex.api

sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()
    data class Failure(val cause: Throwable) : Result<Nothing>() {
        val message = cause.message ?: ""
    }
}
