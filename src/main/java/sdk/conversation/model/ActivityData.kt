package sdk.conversation.model

/**
 * An activity in a conversation; type is its name on the wire.
 */
enum class ActivityData(val type: String) {
    /**
     * Matched by type, the exact wire string.
     */
    TYPING_START("typing:start"),
    TYPING_STOP("typing:stop"),
    /**
     * The only user-authored activity the realtime channel passes on.
     */
    CONVERSATION_READ("conversation:read"),
}
