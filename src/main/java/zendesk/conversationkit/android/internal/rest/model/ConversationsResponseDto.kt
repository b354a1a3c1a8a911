/*
 * A page of conversations with its pagination; missing fields take their defaults.
 */
package zendesk.conversationkit.android.internal.rest.model

data class ConversationsResponseDto(
    val conversations: List<ConversationDto> = emptyList(),
    val pagination: PaginationDto = PaginationDto()
)
