package app.conversation

import zendesk.conversationkit.android.model.Author
import zendesk.conversationkit.android.model.Conversation

/**
 * The author the conversation's header shows: the one of the newest message the user did not send.
 */
internal object AuthorResolver {

    /**
     * Null when the conversation has no messages or the participant sent every message.
     */
    fun resolve(conversation: Conversation): Author? =
        conversation.messages.lastOrNull { !it.isFromParticipant(conversation.businessReadEvents) }?.author
}
