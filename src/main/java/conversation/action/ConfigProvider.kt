package conversation.action

/**
 * Provides a [ConversationEvent] for an [Action].
 */
interface ConfigProvider {

    /**
     * @param requestBlock The action to handle.
     *
     * @return The resulting [ConversationEvent].
     */
    suspend fun fetchConfig(requestBlock: Action): ConversationEvent
}
