/*
 * Turns one conversation Message into the ConversationItem rows shown for it. createItems picks a
 * builder by content type. Each builder fills a MessageItem, showing the author name and avatar
 * only for inbound messages at certain group positions. When extras are on or the message has
 * failed, the builder asks createBubbleState for a timestamp label and tail. Only the text builder
 * can add a second row, a QuickReplyItem, after the message. Labels depend on the current time,
 * which is read through currentTimeProvider and can be swapped by passing another function to the
 * constructor.
 */
package app.conversation

import app.time.TimestampFormatter
import dates.ConversationDates
import app.common.BubbleShape
import app.common.BubbleState
import app.common.BubbleStyle
import app.common.ConversationItem
import app.common.MessageDirection
import app.common.MessageGroupPosition
import app.common.TailType
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageAction
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.MessageType
import java.time.LocalDateTime

/**
 * labelProvider supplies every label string except the bare inbound timestamp. currentTimeProvider
 * defaults to LocalDateTime.now() and is called once per createBubbleState call.
 */
class MessageItemMapper(
  private val labelProvider: LabelProvider,
  private val timestampFormatter: TimestampFormatter,
  private val currentTimeProvider: () -> LocalDateTime = { LocalDateTime.now() },
) {

  // The when has no else branch, so a new MessageType constant will not compile until it gets a branch
  // here. Only CAROUSEL and TEXT have their own builders; every other value goes through
  // buildDefaultItems.
  fun createItems(message: Message, direction: MessageDirection, position: MessageGroupPosition, shape: BubbleShape, showExtras: Boolean, showTail: Boolean): List<ConversationItem> {
    return when (message.content.type) {
      MessageType.CAROUSEL -> {
        buildCarouselItems(message, direction, position, shape, showExtras, showTail)
      }
      MessageType.TEXT ->  {
        buildTextItems(message, direction, position, shape, showExtras, showTail)
      }
      MessageType.FORM -> {
        buildDefaultItems(message, direction, position, shape, showExtras, showTail)
      }
      MessageType.FORM_RESPONSE -> {
        buildDefaultItems(message, direction, position, shape, showExtras, showTail)
      }
      MessageType.IMAGE -> {
        buildDefaultItems(message, direction, position, shape, showExtras, showTail)
      }
      MessageType.FILE -> {
        buildDefaultItems(message, direction, position, shape, showExtras, showTail)
      }
      MessageType.FILE_UPLOAD -> {
        buildDefaultItems(message, direction, position, shape, showExtras, showTail)
      }
      MessageType.LOCATION -> {
        buildDefaultItems(message, direction, position, shape, showExtras, showTail)
      }
      MessageType.LIST -> {
        buildDefaultItems(message, direction, position, shape, showExtras, showTail)
      }
      MessageType.UNSUPPORTED -> {
        buildDefaultItems(message, direction, position, shape, showExtras, showTail)
      }
    }
  }

  // Unlike the other builders, the avatar URL is set for every position and direction. The author name
  // still appears only on inbound STANDALONE or GROUP_TOP messages.
  private fun buildCarouselItems(message: Message, direction: MessageDirection, position: MessageGroupPosition, shape: BubbleShape, showExtras: Boolean, showTail: Boolean): List<ConversationItem> {
    // Carousels use FULL_WIDTH, while the default builder uses NORMAL and the text builder sets no
    // bubble style. A carousel never gets a QuickReplyItem, even with showExtras true.
    val item = ConversationItem.MessageItem(
      id = message.id,
      authorName = if ((position == MessageGroupPosition.STANDALONE || position == MessageGroupPosition.GROUP_TOP) && direction == MessageDirection.INBOUND) message.author.displayName else null,
      avatarUrl = message.author.avatarUrl,
      direction = direction,
      position = position,
      shape = shape,
      bubbleStyle = BubbleStyle.FULL_WIDTH,
      status = message.status,
      message = message,
      bubbleState = if (showExtras || message.status is MessageStatus.Failed) createBubbleState(message, direction, showTail) else null
    )

    return listOf(item)
  }

  private fun buildTextItems(message: Message, direction: MessageDirection, position: MessageGroupPosition, shape: BubbleShape, showExtras: Boolean, showTail: Boolean): List<ConversationItem> {
    val items = mutableListOf<ConversationItem>()
    // Author name only for inbound STANDALONE or GROUP_TOP, avatar URL only for inbound STANDALONE or
    // GROUP_BOTTOM. bubbleState is built with extras or on failure, so a failed message always
    // gets its label.
    val item = ConversationItem.MessageItem(
      id = message.id,
      authorName = if ((position == MessageGroupPosition.STANDALONE || position == MessageGroupPosition.GROUP_TOP) && direction == MessageDirection.INBOUND) message.author.displayName else null,
      avatarUrl = if ((position == MessageGroupPosition.STANDALONE || position == MessageGroupPosition.GROUP_BOTTOM) && direction == MessageDirection.INBOUND) message.author.avatarUrl else null,
      direction = direction,
      position = position,
      shape = shape,
      status = message.status,
      message = message,
      bubbleState = if (showExtras || message.status is MessageStatus.Failed) createBubbleState(message, direction, showTail) else null
    )

    items.add(item)

    // Quick replies depend only on showExtras, not on failure. A failed message with showExtras
    // false gets its bubble state but no reply row.
    if (showExtras) {
      // The safe cast yields null for non-Text content, and actions may be null too.
      // filterIsInstance then drops every action that is not a Reply.
      val quickReplies = (message.content as? MessageContent.Text)?.actions?.filterIsInstance<MessageAction.Reply>()

      // isNullOrEmpty skips both null and empty lists, so no QuickReplyItem is built without
      // replies. The reply row reuses message.id as its id.
      if (!quickReplies.isNullOrEmpty()) {
        items.add(ConversationItem.QuickReplyItem(message.id, quickReplies))
      }
    }

    return items
  }

  private fun buildDefaultItems(message: Message, direction: MessageDirection, position: MessageGroupPosition, shape: BubbleShape, showExtras: Boolean, showTail: Boolean): List<ConversationItem> {
    val item = ConversationItem.MessageItem(
      id = when (val messageContent = message.content) {
        is MessageContent.FormResponse -> {
          // A FormResponse shows the id of the form it answers and falls back to its own id when that is null.
          messageContent.quotedMessageId ?: message.id
        }
        else -> message.id
      },
      authorName = if ((position == MessageGroupPosition.STANDALONE || position == MessageGroupPosition.GROUP_TOP) && direction == MessageDirection.INBOUND) message.author.displayName else null,
      avatarUrl = if ((position == MessageGroupPosition.STANDALONE || position == MessageGroupPosition.GROUP_BOTTOM) && direction == MessageDirection.INBOUND) message.author.avatarUrl else null,
      direction = direction,
      position = position,
      shape = shape,
      bubbleStyle = BubbleStyle.NORMAL,
      status = message.status,
      message = message,
      bubbleState = if (showExtras || message.status is MessageStatus.Failed) createBubbleState(message, direction, showTail) else null
    )

    return listOf(item)
  }

  // The label is chosen first by direction and then by status, while the tail depends on status
  // alone. showTail is passed through unchanged.
  private fun createBubbleState(message: Message, direction: MessageDirection, showTail: Boolean): BubbleState {
    val timestamp = message.created
    val status = message.status

    // Messages from the last minute are labelled as "just now"
    val elapsedTimeSinceTimestampMs = ConversationDates.toMillis(currentTimeProvider.invoke()) - ConversationDates.toMillis(timestamp)
    // For example, now 12:00:30 and created 11:59:45 give 45,000 ms, which counts as just now. A
    // gap of exactly 60,000 ms still counts, and so does a negative gap when created is later than
    // the current time.
    val isJustNow = elapsedTimeSinceTimestampMs <= 60_000

    // Outbound order: pending shows sending; failed shows tooLarge for CONTENT_TOO_LARGE and
    // failed for any other reason. Only the remaining statuses fall to the time-based labels.
    val timeStampLabel  = if (direction == MessageDirection.OUTBOUND) {
      when(status) {
        is MessageStatus.Pending -> {
          labelProvider.sending()
        }
        is MessageStatus.Failed -> {
          // The 50 is passed to tooLarge unchanged.
          if (status.reason == MessageStatus.FailureReason.CONTENT_TOO_LARGE) labelProvider.tooLarge(50) else labelProvider.failed()
        }
        else -> {
          if (isJustNow) {
            labelProvider.justNow()
          } else {
            // Outbound older messages wrap the formatted time in labelProvider.timestamp, while
            // inbound ones use the formatter's string directly.
            labelProvider.timestamp(timestampFormatter.format(timestamp))
          }
        }
      }
    } else {
      // Only a failed inbound FORM or FORM_RESPONSE gets failedForm. Any other failed inbound
      // message falls through to the just-now or timestamp label like a sent one.
      if (status is MessageStatus.Failed && (message.content.type == MessageType.FORM || message.content.type == MessageType.FORM_RESPONSE)) {
        labelProvider.failedForm()
      } else {
        if (isJustNow) {
          labelProvider.justNowInbound()
        } else {
          timestampFormatter.format(timestamp)
        }
      }
    }

    // This when has no else and still compiles, so Pending, Sent and Failed cover every
    // MessageStatus. Adding a new subtype will need a branch here.
    val tailType = when (status) {
      is MessageStatus.Pending -> TailType.TAIL_SENDING
      is MessageStatus.Sent -> TailType.TAIL_SENT
      is MessageStatus.Failed -> TailType.FAILED
    }

    return BubbleState(timeStampLabel, tailType, showTail)
  }
}
