package zendesk.conversationkit.android.internal.rest.model

/**
 * A conversation starts plainly, or with the text of a proactive message.
 */
enum class StartConversationType {
    CONVERSATION_START,
    /**
     * The conversation starts from the text of a proactive message.
     */
    PROACTIVE,
}
