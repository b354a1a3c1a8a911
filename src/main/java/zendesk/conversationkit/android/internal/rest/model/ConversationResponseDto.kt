package zendesk.conversationkit.android.internal.rest.model

/**
 * One conversation with its latest page of messages, oldest first.
 */
data class ConversationResponseDto(
    val conversation: ConversationDto,
    val messages: List<MessageDto> = emptyList(),
    val hasPrevious: Boolean? = null
)
