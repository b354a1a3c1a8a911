/*
 * A RecyclerView list adapter for ConversationItem rows, where each row kind is drawn by an
 * adapter delegate registered in one DelegateManager. The public setters forward listeners and
 * state to the delegate that uses them. Load-more goes to its own delegate, quick replies to
 * theirs, and everything else to the message container delegate. MessageDiffCallback tells the
 * list differ which old and new rows are the same entry and whether their contents changed.
 */
package app.conversation

import adapters.DelegateListAdapter
import adapters.DelegateManager
import androidx.recyclerview.widget.DiffUtil
import app.common.ConversationItem
import app.form.FieldEntry
import app.form.FieldGroup
import delegates.FallbackAdapterDelegate
import delegates.MessageContainerAdapterDelegate
import delegates.MessageLoadMoreAdapterDelegate
import delegates.MessagesDividerAdapterDelegate
import delegates.QuickReplyAdapterDelegate
import uri.UriHandler
import images.ImageInfo
import zendesk.conversationkit.android.model.Field
import zendesk.conversationkit.android.model.MessageAction
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageType

/**
 * The delegates are constructor properties, so the setters reach the same instances given to
 * DelegateManager. Passing a custom delegate replaces it in both places at once.
 */
class MessageListAdapter(
  private val messageContainerAdapterDelegate: MessageContainerAdapterDelegate = MessageContainerAdapterDelegate(),
  private val messagesDividerAdapterDelegate: MessagesDividerAdapterDelegate = MessagesDividerAdapterDelegate(),
  private val messageLoadMoreAdapterDelegate: MessageLoadMoreAdapterDelegate = MessageLoadMoreAdapterDelegate(),
  private val quickReplyAdapterDelegate: QuickReplyAdapterDelegate = QuickReplyAdapterDelegate()
) : DelegateListAdapter<ConversationItem>(
  MessageDiffCallback,
  DelegateManager(
    messageContainerAdapterDelegate,
    messagesDividerAdapterDelegate,
    FallbackAdapterDelegate(),
    messageLoadMoreAdapterDelegate,
    quickReplyAdapterDelegate
  )
) {

  /**
   * The map is handed to the container delegate as is; this adapter keeps no copy.
   */
  fun setDisplayedForms(value: Map<String, FieldGroup>) {
    messageContainerAdapterDelegate.setDisplayedForms(value)
  }

  fun setOnImageClickListener(value: (ImageInfo) -> Unit) {
    messageContainerAdapterDelegate.setOnImageClickListener(value)
  }

  fun setOnMessageClickListener(value: (ConversationItem.MessageItem) -> Unit) {
    messageContainerAdapterDelegate.setOnMessageClickListener(value)
  }

  fun setOnFormSubmitListener(value: (List<Field>, ConversationItem.MessageItem) -> Unit) {
    messageContainerAdapterDelegate.setOnFormSubmitListener(value)
  }

  fun setOnFieldChangeListener(value: (FieldEntry, String) -> Unit) {
    messageContainerAdapterDelegate.setOnFieldChangeListener(value)
  }

  fun setOnFormFocusChangeListener(value: (Boolean) -> Unit) {
    messageContainerAdapterDelegate.setOnFormFocusChangeListener(value)
  }

  /**
   * This is the only setter that takes a nullable action, and null is forwarded to the load-more
   * delegate like any other value.
   */
  fun setOnLoadMoreListener(action: (() -> Unit)?) {
    messageLoadMoreAdapterDelegate.setOnLoadMoreListener(action)
  }

  fun setOnQuickReplyClickListener(value: (MessageAction.Reply) -> Unit) {
    quickReplyAdapterDelegate.setOnQuickReplyClickListener(value)
  }

  fun setOnActionClickListener(value: (String, String) -> Unit) {
    messageContainerAdapterDelegate.setOnActionClickListener(value)
  }

  fun setUriHandler(value: UriHandler) {
    messageContainerAdapterDelegate.setUriHandler(value)
  }

  fun setAgentName(value: String) {
    messageContainerAdapterDelegate.setAgentName(value)
  }

  fun setTyping(typing: Boolean) {
    messageContainerAdapterDelegate.setTyping(typing)
  }

  /**
   * The companion object is passed to the superclass constructor as the diff callback. DiffUtil
   * calls areContentsTheSame only for pairs that areItemsTheSame has already matched.
   */
  companion object MessageDiffCallback : DiffUtil.ItemCallback<ConversationItem>() {
    override fun areContentsTheSame(oldItem: ConversationItem, newItem: ConversationItem): Boolean {
      // Equality is decided by ConversationItem's equals. Equal rows are treated as unchanged and
      // not rebound.
      return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: ConversationItem, newItem: ConversationItem): Boolean {
      // Each branch needs both items to be the same kind. Any mixed pair reaches else and never
      // matches, so a change of row kind is handled as a removal plus an insertion.
      return when {
        oldItem is ConversationItem.DividerItem && newItem is ConversationItem.DividerItem -> {
          oldItem.id == newItem.id
        }
        oldItem is ConversationItem.LoadMoreItem && newItem is ConversationItem.LoadMoreItem -> {
          oldItem.value == newItem.value
        }
        // Carousel, text and image messages match only when both localId and the content are equal, so
        // changed content counts as a different entry. The casts rely on the MessageType check above
        // matching the content's class.
        oldItem is ConversationItem.MessageItem && newItem is ConversationItem.MessageItem
            && oldItem.message.content.type == MessageType.CAROUSEL && newItem.message.content.type == MessageType.CAROUSEL -> {
          val oldContent = oldItem.message.content as MessageContent.Carousel
          val newContent = newItem.message.content as MessageContent.Carousel

          // For example, a text message whose localId is unchanged but whose text was edited gives
          // false here. DiffUtil then replaces the row instead of updating it in place.
          oldItem.message.localId == newItem.message.localId && oldContent == newContent
        }
        oldItem is ConversationItem.MessageItem && newItem is ConversationItem.MessageItem
            && oldItem.message.content.type == MessageType.TEXT && newItem.message.content.type == MessageType.TEXT -> {
          val oldContent = oldItem.message.content as MessageContent.Text
          val newContent = newItem.message.content as MessageContent.Text

          oldItem.message.localId == newItem.message.localId && oldContent == newContent
        }
        oldItem is ConversationItem.MessageItem && newItem is ConversationItem.MessageItem
            && oldItem.message.content.type == MessageType.IMAGE && newItem.message.content.type == MessageType.IMAGE -> {
          val oldContent = oldItem.message.content as MessageContent.Image
          val newContent = newItem.message.content as MessageContent.Image

          oldItem.message.localId == newItem.message.localId && oldContent == newContent
        }
        // This branch must stay after the three typed branches, or it would match those messages
        // on localId alone. Other message kinds, and pairs with different MessageType values, match by localId
        // only.
        oldItem is ConversationItem.MessageItem && newItem is ConversationItem.MessageItem  -> {
          // For instance, two FILE messages with the same localId match even if their content
          // differs. areContentsTheSame then decides whether the row is rebound.
          oldItem.message.localId == newItem.message.localId
        }
        oldItem is ConversationItem.QuickReplyItem && newItem is ConversationItem.QuickReplyItem -> {
          // Quick-reply rows match on their full replies list, not on the message id they carry.
          // Any change to the replies makes them a new entry.
          oldItem.replies == newItem.replies
        }
        oldItem is ConversationItem.TypingItem && newItem is ConversationItem.TypingItem -> {
          // Typing rows, like load-more rows, match on their value field alone.
          oldItem.value == newItem.value
        }
        else -> false
      }
    }
  }
}
