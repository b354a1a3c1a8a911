package app.conversation.storage

import zendesk.messaging.android.internal.model.ConversationEntry

/**
 * In memory storage to hold all the fetched [ConversationEntry] conversations.
 */
internal class ConversationCache {

    /**
     * Insertion ordered, so listings follow the order ids were first added; replacing an id keeps
     * its position.
     */
    private val conversations = LinkedHashMap<String, ConversationEntry>()

    /**
     * Clears all the conversation stored in [ConversationCache]
     */
    fun clear() {
        conversations.clear()
    }

    /**
     * Get all the conversations stored. Note this is a *read-only* operation, and when persisting, you will need
     * to explicitly call [addConversations] passing in the updated [ConversationEntry] objects
     */
    fun getConversations(): Map<String, ConversationEntry> {
        // Returns a copy, so later changes to the cache are not seen by callers.
        return conversations.toMap()
    }

    fun getConversation(conversationId: String): ConversationEntry? {
        return conversations[conversationId]
    }

    /**
     * Adds the given conversations, replacing any stored entry with the same id
     */
    fun addConversations(conversationEntries: List<ConversationEntry>) {
        // When the list repeats an id, the last entry wins.
        conversationEntries.forEach { conversationEntry ->
            conversations[conversationEntry.id] = conversationEntry
        }
    }
}
