package zendesk.conversationkit.android.internal.rest.model

/**
 * A message as the server returns it. type is "text", "image", "file", "form", "formResponse",
 * "carousel", "location" or "list"; the content fields that type does not use are left out.
 * received is in epoch seconds. externalId is the id of the client that sent the message.
 */
data class MessageDto(
    val id: String,
    val received: Double,
    val authorId: String,
    val authorType: String,
    val type: String,
    val displayName: String? = null,
    val avatarUrl: String? = null,
    val externalId: String? = null,
    val text: String? = null,
    val payload: String? = null,
    val mediaUrl: String? = null,
    val mediaType: String? = null,
    val mediaSize: Long? = null,
    val actions: List<MessageActionDto>? = null,
    val items: List<MessageItemDto>? = null,
    val fields: List<MessageFieldDto>? = null,
    val blockChatInput: Boolean? = null,
    val quotedMessageId: String? = null,
    val metadata: Map<String, Any?>? = null
)
