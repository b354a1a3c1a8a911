package conversation.action

/**
 * Provides a [ConversationEvent] for an [Action].
 */
internal interface ActionProcessor {

    /**
     * @param action The action to handle.
     *
     * @return The resulting [ConversationEvent].
     */
    suspend fun process(action: Action): ConversationEvent
}
