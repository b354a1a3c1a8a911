package zendesk.conversationkit.android.model

import sdk.conversation.model.MessageDisplaySize

/**
 * One item of a carousel.
 */
data class MessageItem(
    val title: String,
    val description: String?,
    val actions: List<MessageAction>,
    val size: MessageDisplaySize,
    val metadata: Map<String, Any>?,
    val mediaUrl: String?,
    val mediaType: String?
)
