package zendesk.conversationkit.android.internal.rest.model

/**
 * A page of messages, oldest first; hasPrevious tells whether older ones exist.
 */
data class MessageListResponseDto(val messages: List<MessageDto> = emptyList(), val hasPrevious: Boolean? = null)
