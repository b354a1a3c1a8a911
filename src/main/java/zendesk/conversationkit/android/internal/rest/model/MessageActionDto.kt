package zendesk.conversationkit.android.internal.rest.model

/**
 * An action of a message or carousel item. type is "reply" or "postback"; other types are
 * dropped when mapped.
 */
data class MessageActionDto(
    val id: String,
    val type: String,
    val text: String,
    val payload: String? = null,
    val iconUrl: String? = null,
    val metadata: Map<String, Any>? = null
)
