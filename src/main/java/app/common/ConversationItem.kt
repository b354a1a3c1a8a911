package app.common

import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageAction
import zendesk.conversationkit.android.model.MessageStatus

/**
 * One entry of the conversation screen's message log.
 */
sealed class ConversationItem {

    /**
     * A message bubble. id is the message's id (for a form response, the answered form's id).
     */
    data class MessageItem(
        val id: String,
        val authorName: String?,
        val avatarUrl: String?,
        val direction: MessageDirection,
        val position: MessageGroupPosition,
        val shape: BubbleShape,
        val bubbleStyle: BubbleStyle = BubbleStyle.NORMAL,
        val status: MessageStatus,
        val message: Message,
        val bubbleState: BubbleState?,
    ) : ConversationItem()

    data class QuickReplyItem(val id: String, val replies: List<MessageAction.Reply>) : ConversationItem()

    data class DividerItem(val id: String, val text: String, val type: LogEntryType) : ConversationItem()

    /**
     * Has no id. When present, this row always comes first in the log.
     */
    data class LoadMoreItem(val loadMoreStatus: LoadMoreStatus) : ConversationItem() {
        val value: LoadMoreStatus get() = loadMoreStatus
    }

    /**
     * Added last in the log, below the newest message, while a user is typing.
     */
    data class TypingItem(val avatarUrl: String) : ConversationItem() {
        val value: String get() = avatarUrl
    }
}
