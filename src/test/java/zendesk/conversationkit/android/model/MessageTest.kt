/*
 * Checks what Message.create fills in: content, metadata and payload are kept, the status is
 * Pending, the author is the user, id equals localId, and the timestamp falls within the call in
 * epoch seconds.
 */
package zendesk.conversationkit.android.model

import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageTest {

    @Test
    fun aNewMessageIsThePendingMessageOfTheUser() {
        val content = MessageContent.Text("Hello")
        // Epoch seconds with a fraction, so the timestamp can be bracketed between this value and
        // a reading taken after the call.
        val before = System.currentTimeMillis() / 1000.0

        val message = Message.create(content, mapOf("k" to 1), "PAYLOAD")

        assertEquals(content, message.content)
        assertEquals(mapOf("k" to 1), message.metadata)
        assertEquals("PAYLOAD", message.payload)
        assertTrue(message.status is MessageStatus.Pending)
        assertEquals(AuthorType.USER, message.author.type)
        assertEquals(message.id, message.localId)
        assertTrue(message.timestamp >= before && message.timestamp <= System.currentTimeMillis() / 1000.0)
        // created must be the same instant as timestamp, to the millisecond, when read in the
        // system zone.
        assertEquals(
            (message.timestamp * 1000).toLong(),
            message.created.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        )
        // Each call makes a fresh id.
        assertNotEquals(message.id, Message.create(content).id)
    }
}
