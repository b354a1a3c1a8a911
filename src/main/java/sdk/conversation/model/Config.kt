package sdk.conversation.model

/**
 * The kit's settings, fetched from the backend. baseUrl is where the REST API is served;
 * integration carries the user's conversation permissions.
 */
data class Config(
    val app: App,
    val baseUrl: String,
    val clientVersion: String,
    val settings: AppSettings,
    val integration: Integration
)
