package storage

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The conversation screen's persistence, one [ConversationPersistence] per conversation id, kept
 * in a [Storage] and read and written on dispatcher.
 */
internal class MessagingStorage(
    private val dispatcher: CoroutineDispatcher,
    private val storage: Storage,
) {

    /** An empty persistence when nothing is stored for conversationId. */
    suspend fun getPersistence(conversationId: String): ConversationPersistence = withContext(dispatcher) {
        // A missing entry and stored text that cannot be read both give a fresh persistence with
        // empty composer text, fields and forms.
        storage.get(conversationId, ConversationPersistence::class.java) ?: ConversationPersistence(conversationId)
    }

    suspend fun savePersistence(persistence: ConversationPersistence) {
        withContext(dispatcher) {
            // Keyed by conversationId, so saving overwrites the whole earlier entry for that
            // conversation.
            storage.put(persistence.conversationId, persistence, ConversationPersistence::class.java)
        }
    }

    /** Nothing is changed when conversationId is null. */
    suspend fun updatePersistence(conversationId: String?, update: (ConversationPersistence) -> ConversationPersistence) {
        if (conversationId == null) return
        // update gets the stored or empty persistence, and its result replaces the entry in full.
        savePersistence(update(getPersistence(conversationId)))
    }
}
