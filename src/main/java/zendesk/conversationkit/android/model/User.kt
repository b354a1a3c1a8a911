package zendesk.conversationkit.android.model

/**
 * The user of this device. conversations hold at most their latest message each.
 */
data class User(
    val id: String,
    val externalId: String?,
    val givenName: String?,
    val surname: String?,
    val email: String?,
    val conversations: List<Conversation>,
    val realtimeSettings: RealtimeSettings,
    val authenticationState: Authentication,
    val conversationFields: Map<String, Any>? = null
) {

    /**
     * Realtime connects with the same credentials as the user.
     */
    val realtimeAccess: Authentication get() = authenticationState

    /**
     * Null unless the user logged in with a JWT.
     */
    val jwt: String? get() = (authenticationState as? Authentication.Jwt)?.jwt
}
