package zendesk.messaging.android.internal.model

/**
 * A row of the conversations list: a conversation, or the load-more row at its end.
 */
sealed class ConversationEntry {

    abstract val id: String

    /**
     * dateTimestamp is the formatted time of the last message.
     */
    data class ConversationItem(
        override val id: String,
        val participantName: String,
        val avatarUrl: String?,
        val lastMessage: String?,
        val dateTimestamp: String?,
        val unreadMessagesCount: Int
    ) : ConversationEntry()

    /**
     * retryText is shown when loading more has failed.
     */
    data class LoadMore(
        override val id: String,
        val retryText: String,
        val status: LoadMoreStatus
    ) : ConversationEntry()

    /**
     * These have the same names as LoadMoreState.LoadMoreStatus but in another order, so
     * converting between them by ordinal would mismatch.
     */
    enum class LoadMoreStatus {
        NONE,
        LOADING,
        FAILED,
    }
}
