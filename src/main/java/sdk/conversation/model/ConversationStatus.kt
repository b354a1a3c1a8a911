package sdk.conversation.model

/**
 * An idle conversation is one that has been closed.
 */
enum class ConversationStatus {
    /**
     * Only two statuses exist; any conversation not idle is active.
     */
    ACTIVE,
    IDLE,
}
