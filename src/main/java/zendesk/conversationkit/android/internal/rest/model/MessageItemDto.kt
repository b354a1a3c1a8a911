package zendesk.conversationkit.android.internal.rest.model

/**
 * A carousel item. size "large" shows it large, any other or no size compact.
 */
data class MessageItemDto(
    val actions: List<MessageActionDto> = emptyList(),
    val description: String? = null,
    val mediaType: String? = null,
    val mediaUrl: String? = null,
    val metadata: Map<String, Any>? = null,
    val size: String? = null,
    val title: String
)
