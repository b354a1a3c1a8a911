/*
 * A page of conversations, and whether more pages follow it.
 */
package zendesk.conversationkit.android.model

data class ConversationsPagination(val conversations: List<Conversation>, val hasMore: Boolean)
