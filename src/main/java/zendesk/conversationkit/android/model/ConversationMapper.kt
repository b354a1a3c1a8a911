package zendesk.conversationkit.android.model

import dates.ConversationDates
import sdk.conversation.model.ConversationStatus
import sdk.conversation.model.toParticipant
import zendesk.conversationkit.android.internal.rest.model.ConversationDto
import zendesk.conversationkit.android.internal.rest.model.ConversationResponseDto
import zendesk.conversationkit.android.internal.rest.model.MessageDto

/**
 * The conversation with its latest page of messages, seen by the user authUserId.
 */
fun ConversationResponseDto.toConversation(authUserId: String): Conversation =
    conversation.toConversation(authUserId, messages, hasPrevious ?: false)

/**
 * The conversation as listed, with the messages it carries. The participant of authUserId
 * becomes businessReadEvents; status "idle" is IDLE, any other ACTIVE; messages are sorted
 * oldest first, each created at its received time with its server id as localId.
 */
fun ConversationDto.toConversation(
    authUserId: String,
    messages: List<MessageDto> = this.messages,
    hasPrevious: Boolean = false
): Conversation {
    // Mapped once, so the same list serves participantItems and the authUserId lookup.
    val participantItems = participants.map { it.toParticipant() }
    // businessReadEvents is null when no participant has userId authUserId. Messages are sorted
    // here, so the server's order does not matter, and messages of equal received time keep their
    // order.
    return Conversation(
        id = id,
        isActive = isDefault,
        status = if (status == "idle") ConversationStatus.IDLE else ConversationStatus.ACTIVE,
        updatedAt = ConversationDates.parseDate(lastUpdatedAt),
        lastReadTimestamp = ConversationDates.parseDate(businessLastRead),
        participantItems = participantItems,
        businessReadEvents = participantItems.firstOrNull { it.userId == authUserId },
        messages = messages
            .sortedBy { it.received }
            .map { toMessage(it, ConversationDates.fromEpochSeconds(it.received), it.id) },
        hasPrevious = hasPrevious,
        metadata = metadata
    )
}
