/*
 * Checks that a ParticipantDto without an unread count or a last-read time maps to zero unread and
 * a null timestamp, with appUserId becoming userId.
 */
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
}
