package support

import java.time.LocalDateTime
import zendesk.conversationkit.android.model.Conversation

/**
 * Where the new-messages divider goes in each conversation: after the messages the user had read
 * when the conversation was last taken in (on opening it, or on an update while no screen shows).
 */
class NewMessagesDividerHandler {

    /**
     * Kept in memory per handler, keyed by conversation id; nothing is persisted.
     */
    private val lastReadTimes = mutableMapOf<String, LocalDateTime>()

    /** Whether a conversation of the list has messages the user has not read. */
    fun shouldShowDivider(conversations: List<Conversation>): Boolean =
        conversations.any { (it.businessReadEvents?.unreadCount ?: 0) > 0 }

    /** The user's last read time in conversation, kept until the next call or [clear]. */
    fun handleConversation(conversation: Conversation) {
        val lastRead = conversation.businessReadEvents?.lastReadTimestamp
        // A missing timestamp drops the old time, so an outdated divider position is not kept.
        if (lastRead == null) lastReadTimes.remove(conversation.id) else lastReadTimes[conversation.id] = lastRead
    }

    fun getLastReadTime(conversationId: String): LocalDateTime? = lastReadTimes[conversationId]

    fun clear(conversationId: String?) {
        // A null id removes nothing.
        lastReadTimes.remove(conversationId)
    }
}
