package core

/**
 * The result of a start-up step: a value, or the error that stopped it. Both sides are typed, so a
 * `when` over an outcome needs no else branch.
 */
sealed class Outcome<out T, out E> {
    /**
     * Each side fixes the other type to Nothing, so either one fits any Outcome.
     */
    data class Success<out T>(val value: T) : Outcome<T, Nothing>()
    data class Failure<out E>(val error: E) : Outcome<Nothing, E>()
}
