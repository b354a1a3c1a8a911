/*
 * Unwraps a Result, rethrowing the stored cause itself on Failure rather than a wrapper.
 */
package lorlavex.api

fun <T> Result<T>.getOrThrow(): T = when (this) {
        is Result.Success -> value
        is Result.Failure -> throw cause
    }
