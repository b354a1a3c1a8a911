package app.time

import app.conversation.storage.ConversationCache
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import listdata.ConversationsListMapper
import lorlavex.api.LorlaVex
import lorlavex.api.Result
import zendesk.conversationkit.android.model.Conversation
import zendesk.messaging.android.internal.model.ConversationEntry

/**
 * The conversations list's rows: pages of the user's conversations read from the kit, mapped,
 * and kept in the cache in the kit's order (newest first). Call it from one thread (the screen's).
 */
internal class ConversationsListRepository(
    private val lorlaVex: LorlaVex,
    private val ioDispatcher: CoroutineDispatcher,
    private val mapper: ConversationsListMapper,
    private val cache: ConversationCache,
) {

    /** The rows loaded so far. */
    fun conversations(): List<ConversationEntry> = cache.getConversations().values.toList()

    /**
     * Loads the page at offset into the rows (the first page replaces them); the success tells
     * whether a next page exists. Without a user there is nothing to list.
     */
    suspend fun loadPage(offset: Int): Result<Boolean> {
        // No call is made without a user; the success reports that no next page exists.
        if (lorlaVex.user.value == null) return Result.Success(false)
        return when (val page = withContext(ioDispatcher) { lorlaVex.getConversations(offset) }) {
            is Result.Success -> {
                // Mapped before the cache is touched, and only on success, so a failed first page
                // keeps the rows already shown.
                val entries = page.value.conversations.map { mapper.map(it) }
                // Cleared only for the first page, so later pages append after the existing rows.
                if (offset == 0) cache.clear()
                cache.addConversations(entries)
                Result.Success(page.value.hasMore)
            }
            is Result.Failure -> page
        }
    }

    /**
     * Creates a conversation, and the user first when there is none yet; the new row goes first.
     */
    suspend fun createConversation(): Result<ConversationEntry.ConversationItem> {
        if (lorlaVex.user.value == null) {
            (withContext(ioDispatcher) { lorlaVex.createUser(null) } as? Result.Failure)?.let { return it }
        }
        return when (val created = withContext(ioDispatcher) { lorlaVex.createConversation(null) }) {
            is Result.Success -> {
                val entry = mapper.map(created.value)
                // Read before clearing, so the new row goes ahead of every existing row.
                val others = conversations()
                cache.clear()
                cache.addConversations(listOf(entry) + others)
                Result.Success(entry)
            }
            is Result.Failure -> created
        }
    }

    /** Replaces the row of a listed conversation, in its place; false when it is not listed. */
    suspend fun update(conversation: Conversation): Boolean {
        // Unlisted conversations are ignored, so an update never adds a row that no page loaded.
        if (cache.getConversation(conversation.id) == null) return false
        cache.addConversations(listOf(mapper.map(conversation)))
        return true
    }

    fun loadMoreEntry(status: ConversationEntry.LoadMoreStatus): ConversationEntry.LoadMore = mapper.loadMore(status)
}
