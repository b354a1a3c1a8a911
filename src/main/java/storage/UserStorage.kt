/*
 * Stores a user's conversations as serialized objects keyed by conversation id, switching to the
 * given dispatcher, IO by default, on each call.
 */
package storage

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zendesk.conversationkit.android.model.Conversation

/**
 * The conversations of one user, each stored under its id.
 */
internal class UserStorage(
    private val storage: Storage,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * Saving a conversation whose id is already stored overwrites the earlier copy.
     */
    suspend fun saveConversation(conversation: Conversation) {
        withContext(dispatcher) { storage.put(conversation.id, conversation, Conversation::class.java) }
    }

    suspend fun getConversation(id: String): Conversation? =
        withContext(dispatcher) { storage.get(id, Conversation::class.java) }

    suspend fun removeConversation(id: String) {
        withContext(dispatcher) { storage.remove(id) }
    }

    /**
     * Empties the whole storage, including anything kept there under keys other than conversation
     * ids.
     */
    suspend fun clear() {
        withContext(dispatcher) { storage.clear() }
    }
}
