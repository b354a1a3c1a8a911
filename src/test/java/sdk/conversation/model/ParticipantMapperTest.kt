package sdk.conversation.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import zendesk.conversationkit.android.internal.rest.model.ParticipantDto

class ParticipantMapperTest {

    @Test
    fun aMissingUnreadCountIsZero() {
        val participant = ParticipantDto(appUserId = "u1", id = "p1").toParticipant()

        assertEquals(0, participant.unreadCount)
        assertEquals("u1", participant.userId)
        assertEquals("p1", participant.id)
        assertNull(participant.lastReadTimestamp)
    }

    @Test
    fun aGivenUnreadCountAndLastReadAreKept() {
        val participant = ParticipantDto("u1", "p1", "2024-05-01T10:15:30Z", 3).toParticipant()

        assertEquals(3, participant.unreadCount)
        assertEquals(dates.ConversationDates.parseDate("2024-05-01T10:15:30Z"), participant.lastReadTimestamp)
    }
}
