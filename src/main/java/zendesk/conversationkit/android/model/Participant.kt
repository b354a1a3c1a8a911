package zendesk.conversationkit.android.model

import java.time.LocalDateTime

/**
 * A member of a conversation: userId is the member's user, lastReadTimestamp when they last read
 * it.
 */
data class Participant(
    val id: String,
    val userId: String,
    val unreadCount: Int,
    val lastReadTimestamp: LocalDateTime?
)
