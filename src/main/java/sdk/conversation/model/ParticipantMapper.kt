/*
 * Converts a REST participant record into the Participant model, parsing the lastRead text through
 * ConversationDates.
 */
package sdk.conversation.model

import dates.ConversationDates
import zendesk.conversationkit.android.internal.rest.model.ParticipantDto
import zendesk.conversationkit.android.model.Participant

/**
 * A missing unread count becomes 0 rather than null.
 */
internal fun ParticipantDto.toParticipant(): Participant {
    return Participant(
        id,
        appUserId,
        unreadCount ?: 0,
        ConversationDates.parseDate(lastRead)
    )
}
