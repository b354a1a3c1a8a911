/*
 * Parses a sample conversation response with Moshi's reflective Kotlin adapter and maps it for
 * user "me". It checks which participant is picked, the status, hasPrevious, and the order and
 * content of the mapped messages.
 */
package zendesk.conversationkit.android.model

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import sdk.conversation.model.ConversationStatus
import zendesk.conversationkit.android.internal.rest.model.ConversationResponseDto

class ConversationMapperTest {

    /**
     * The messages arrive newest first, m2 at 20.0 before m1 at 10.0, and the mapped list is
     * expected oldest first. The location message is expected to map to Unsupported.
     */
    private val json = """
        {"conversation": {"id": "c1", "status": "idle",
           "participants": [{"appUserId": "other", "id": "p0", "unreadCount": 2}, {"appUserId": "me", "id": "p1"}]},
         "messages": [
           {"id": "m2", "received": 20.0, "authorId": "me", "authorType": "user", "type": "text", "text": "Hi"},
           {"id": "m1", "received": 10.0, "authorId": "biz", "authorType": "business", "type": "location"}],
         "hasPrevious": true}
    """

    @Test
    fun aResponseMapsForTheCurrentUser() {
        val dto = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            .adapter(ConversationResponseDto::class.java).fromJson(json)!!

        val conversation = dto.toConversation(authUserId = "me")

        // The participant whose appUserId is "me", p1, is expected here, not p0, which has unread
        // messages.
        assertEquals("p1", conversation.businessReadEvents?.id)
        assertEquals(ConversationStatus.IDLE, conversation.status)
        assertTrue(conversation.hasPrevious)
        assertEquals(listOf("m1", "m2"), conversation.messages.map { it.id })
        assertEquals(MessageContent.Unsupported("m1"), conversation.messages[0].content)
        assertEquals(AuthorType.BUSINESS, conversation.messages[0].author.type)
        assertEquals(MessageContent.Text("Hi"), conversation.messages[1].content)
        // The user's own message, as it comes from the server, maps to the Sent status.
        assertTrue(conversation.messages[1].status is MessageStatus.Sent)
    }
}
