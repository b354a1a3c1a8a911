package zendesk.messaging.android.internal.conversationslistscreen.conversation.cache

/**
 * What the list keeps of a conversation between screens, under the conversation's id: the last
 * business author seen in it, shown when the newest message is the user's own.
 */
data class ConversationsListUIPersistenceItem(
    val key: String,
    val participantName: String,
    val avatarUrl: String?,
)
