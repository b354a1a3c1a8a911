package support

import zendesk.conversationkit.android.model.Conversation

/**
 * A conversation is read when the user has no unread message in it.
 */
internal object ConversationReadChecker {

    /**
     * Missing read events count as zero unread, so such a conversation is read.
     */
    fun isRead(conversation: Conversation): Boolean = (conversation.businessReadEvents?.unreadCount ?: 0) == 0
}
