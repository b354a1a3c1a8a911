package listdata

import android.content.Context
import app.conversation.storage.ConversationsListUIPersistenceStorage
import app.time.TimestampFormatter
import cc.uat.cdp.yesplay.R
import settings.MessagingSettings
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.MessageContent
import zendesk.messaging.android.internal.conversationslistscreen.conversation.cache.ConversationsListUIPersistenceItem
import zendesk.messaging.android.internal.model.ConversationEntry

/**
 * Maps the kit's conversations to the list's rows. A row shows the business author of the
 * conversation's newest business message; that author is kept in the list's UI storage, so a
 * row whose newest message is the user's own still shows who answered last. Without either, the
 * row shows the settings' title and image.
 */
internal class ConversationsListMapper(
    private val context: Context,
    private val timestampFormatter: TimestampFormatter,
    private val messagingSettings: MessagingSettings,
    private val storage: ConversationsListUIPersistenceStorage,
) {

    /**
     * This suspends because it may write to or read from the UI storage.
     */
    suspend fun map(conversation: Conversation): ConversationEntry.ConversationItem {
        val lastMessage = conversation.messages.lastOrNull()
        // Every message is searched, so a business author earlier in the history still names the
        // row.
        val businessAuthor = conversation.messages.lastOrNull { it.author.type == AuthorType.BUSINESS }?.author
        // A business author with a display name is stored for this conversation. Without one, the
        // author stored by an earlier mapping is used, and that may be null too.
        val participant = businessAuthor?.displayName
            ?.let { name -> ConversationsListUIPersistenceItem(conversation.id, name, businessAuthor.avatarUrl) }
            ?.also { storage.setConversationsListPersistence(it) }
            ?: storage.getConversationsListPersistence(conversation.id)
        // An empty toolbar image URL becomes null rather than an empty URL. The time is the newest
        // message's, or else the conversation's update time. Without business read events the
        // unread count is 0.
        return ConversationEntry.ConversationItem(
            id = conversation.id,
            participantName = participant?.participantName ?: messagingSettings.title,
            avatarUrl = participant?.avatarUrl ?: messagingSettings.toolbarImageUrl.ifEmpty { null },
            lastMessage = lastMessage?.let { describe(it.content) },
            dateTimestamp = (lastMessage?.created ?: conversation.updatedAt)?.let { timestampFormatter.formatTimestamp(it) },
            unreadMessagesCount = conversation.businessReadEvents?.unreadCount ?: 0,
        )
    }

    /** The row at the end of the list while a next page exists. */
    fun loadMore(status: ConversationEntry.LoadMoreStatus): ConversationEntry.LoadMore =
        ConversationEntry.LoadMore(LOAD_MORE_ID, context.getString(R.string.conversations_list_load_more_failed), status)

    /**
     * Only text shows its own words. Images and files get a fixed label, and any other content
     * gets a general one.
     */
    private fun describe(content: MessageContent): String = when (content) {
        is MessageContent.Text -> content.text
        is MessageContent.Image -> context.getString(R.string.conversations_list_last_message_image)
        is MessageContent.File, is MessageContent.FileUpload -> context.getString(R.string.conversations_list_last_message_file)
        else -> context.getString(R.string.conversations_list_last_message_other)
    }

    private companion object {
        /**
         * Every load-more row carries this same id.
         */
        const val LOAD_MORE_ID = "load_more"
    }
}
