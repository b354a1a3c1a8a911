package zendesk.conversationkit.android.model

import java.time.LocalDateTime
import sdk.conversation.model.ConversationStatus

/**
 * isActive marks the user's default conversation. businessReadEvents is the current user's own
 * participant; lastReadTimestamp is when the business last read the conversation. messages are
 * oldest first.
 */
data class Conversation(
    val id: String,
    val isActive: Boolean,
    val status: ConversationStatus,
    val updatedAt: LocalDateTime?,
    val lastReadTimestamp: LocalDateTime?,
    val participantItems: List<Participant>,
    val businessReadEvents: Participant?,
    val messages: List<Message>,
    val hasPrevious: Boolean,
    val metadata: Map<String, Any>?
) {

    /**
     * The author of the newest message.
     */
    val lastAuthor: Author? get() = messages.lastOrNull()?.author
}
