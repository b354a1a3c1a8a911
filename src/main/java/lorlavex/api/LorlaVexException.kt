/*
 * A closed set of singleton failures with fixed messages; a when over them can be exhaustive.
 */
package lorlavex.api

sealed class LorlaVexException(message: String) : Exception(message) {

    object Default : LorlaVexException("The request could not be completed.")

    object UserNotCreated : LorlaVexException("No user has been created.")

    object UserNotFound : LorlaVexException("No user was found.")
}
