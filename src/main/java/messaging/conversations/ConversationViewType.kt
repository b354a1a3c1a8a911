package messaging.conversations

/**
 * An enum representing the types of cells that can be shown to the user in the conversation list.
 *
 * • [CONVERSATION]: Indicating that a conversation entry has to be shown.
 * • [LOAD_MORE]: Indicating that a loading more cell has to be shown.
 */
internal enum class ConversationViewType {
    /**
     * The ordinals are used as RecyclerView view types, so reordering these constants changes
     * which holder each type creates.
     */
    CONVERSATION,
    LOAD_MORE,
}
