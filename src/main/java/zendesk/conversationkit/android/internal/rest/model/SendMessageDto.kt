package zendesk.conversationkit.android.internal.rest.model

/**
 * The message part of a send request; type and the content fields are as in MessageDto.
 */
data class SendMessageDto(
    val type: String,
    val text: String? = null,
    val payload: String? = null,
    val metadata: Map<String, Any?>? = null,
    val fields: List<MessageFieldDto>? = null,
    val quotedMessageId: String? = null
)
