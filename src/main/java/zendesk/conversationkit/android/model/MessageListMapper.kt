package zendesk.conversationkit.android.model

import dates.ConversationDates
import zendesk.conversationkit.android.internal.rest.model.MessageListResponseDto

/**
 * Unlike ConversationDto.toConversation, this keeps the server's message order without sorting.
 */
object MessageListMapper {
    /**
     * Each message is created at its received time, with its server id as localId.
     */
    fun toModel(dto: MessageListResponseDto): MessageList = MessageList(
        dto.messages.map { toMessage(it, ConversationDates.fromEpochSeconds(it.received), it.id) },
        dto.hasPrevious
    )
}
