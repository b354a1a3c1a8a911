package messaging.conversations

import zendesk.messaging.android.internal.model.ConversationEntry

/**
 * Class representing the status of the conversations list content.
 *
 * @property conversations List of conversation entries to display to the user.
 * @property loadMoreStatus Indicates the status of the load more cell part of the view.
 */
data class ConversationsListState(
    val conversations: List<ConversationEntry> = emptyList(),
    val loadMoreStatus: ConversationEntry.LoadMoreStatus = ConversationEntry.LoadMoreStatus.NONE
)
