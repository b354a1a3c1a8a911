package zendesk.conversationkit.android.internal.rest.model

/**
 * The client (this device and app) that sends a request. platform is always "android".
 */
data class ClientDto(
    val id: String,
    val platform: String,
    val appId: String,
    val authToken: String? = null,
    val capabilities: String? = null,
    val clientInfo: ClientInfoDto? = null
)
