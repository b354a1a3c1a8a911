package sdk.conversation.model

/**
 * Who a new conversation is delegated to.
 */
enum class ConversationDelegate {
    /**
     * The only value, so every new conversation is delegated as PERSONAL.
     */
    PERSONAL,
}
