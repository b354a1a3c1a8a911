/*
 * Converts a REST message item into the MessageItem model, keeping all fields except size and
 * actions.
 */
package sdk.conversation.model

import zendesk.conversationkit.android.internal.rest.model.MessageItemDto
import zendesk.conversationkit.android.model.MessageItem
import zendesk.conversationkit.android.model.MessageActionMapper

/**
 * Only the exact lowercase "large" yields LARGE; null, "LARGE" or anything else falls to COMPACT,
 * and actions the mapper rejects are dropped.
 */
internal fun MessageItemDto.toMessageItem(): MessageItem =
    MessageItem(
        title,
        description,
        actions.mapNotNull(MessageActionMapper::toMessageAction),
        if (size == "large") MessageDisplaySize.LARGE else MessageDisplaySize.COMPACT,
        metadata,
        mediaUrl,
        mediaType
    )
