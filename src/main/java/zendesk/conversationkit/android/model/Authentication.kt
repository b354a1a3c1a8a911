package zendesk.conversationkit.android.model

/**
 * How a user is authenticated: with the JWT it logged in with, with the session token the server
 * gave it when it was created, or not at all.
 */
sealed class Authentication {

    data class Jwt(val jwt: String) : Authentication()

    data class SessionToken(val sessionToken: String) : Authentication()

    /**
     * Neither a JWT nor a session token is held.
     */
    object Unauthenticated : Authentication()
}
