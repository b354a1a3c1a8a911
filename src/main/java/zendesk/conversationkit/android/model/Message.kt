package zendesk.conversationkit.android.model

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID

/**
 * A message of a conversation. localId stays the same from the local pending copy to the sent
 * one; timestamp is the server's received time in epoch seconds.
 */
data class Message(
    val id: String,
    val author: Author,
    val status: MessageStatus,
    val created: LocalDateTime,
    val timestamp: Double,
    val content: MessageContent,
    val metadata: Map<String, Any?>? = null,
    val payload: String? = null,
    val externalId: String? = null,
    val localId: String = id
) {

    /**
     * The time messages are paged and sorted by.
     */
    val received: Double get() = timestamp

    /**
     * False for a null author; only ids are compared.
     */
    fun isFromAuthor(author: Author?): Boolean = author != null && this.author.id == author.id

    /**
     * True when participant wrote this message.
     */
    fun isFromParticipant(participant: Participant?): Boolean = participant != null && author.id == participant.userId

    companion object {
        /**
         * A new message of the user, pending, created now, with a random id that is also its
         * localId.
         */
        fun create(content: MessageContent, metadata: Map<String, Any?>? = null, payload: String? = null): Message {
            // The random id is also localId, so the sent copy can be matched back to this one.
            val id = UUID.randomUUID().toString()
            // One instant serves both created and timestamp; e.g. 12345 ms gives timestamp 12.345.
            val now = Instant.now()
            return Message(
                id = id,
                author = Author("", AuthorType.USER),
                status = MessageStatus.Pending(),
                created = LocalDateTime.ofInstant(now, ZoneId.systemDefault()),
                timestamp = now.toEpochMilli() / 1000.0,
                content = content,
                metadata = metadata,
                payload = payload
            )
        }
    }
}
