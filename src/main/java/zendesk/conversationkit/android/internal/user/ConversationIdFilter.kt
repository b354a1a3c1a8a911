/*
 * Predicate that is true for any conversation whose id equals the captured conversation's id.
 */
package zendesk.conversationkit.android.internal.user

import zendesk.conversationkit.android.model.Conversation

private class ConversationIdFilter(
    private val conversation: Conversation
) : (Conversation) -> Boolean {
    override fun invoke(it: Conversation): Boolean = it.id == conversation.id
}
