package zendesk.conversationkit.android.internal.rest.model

/**
 * The author of a request. type is an AuthorType value; metadata carries the local id of the
 * message being sent.
 */
data class AuthorDto(
    val userId: String? = null,
    val type: String,
    val client: ClientDto? = null,
    val metadata: String? = null
)
