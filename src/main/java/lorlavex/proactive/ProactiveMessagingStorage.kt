/*
 * Stores proactive messages in a key-value storage, keyed by id as a string, and runs every clear,
 * removal, read and write on one single-thread dispatcher. Writes key by the message's id, while
 * reads and removals key by the bubble id.
 */
package lorlavex.proactive

import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import storage.KeyValueStorage
import java.util.concurrent.Executors
import zendesk.conversationkit.android.model.ProactiveMessage

internal class ProactiveMessagingStorage(private val storage: KeyValueStorage) {

    /**
     * With a single thread, storage calls made from different coroutines run one at a time, never
     * concurrently.
     */
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    suspend fun clear() {
        withContext(dispatcher) { storage.clear() }
    }

    suspend fun clearProactiveMessage(bubbleId: Int) {
        withContext(dispatcher) { storage.remove(bubbleId.toString()) }
    }

    suspend fun getProactiveMessage(bubbleId: Int): ProactiveMessage? =
        withContext(dispatcher) {
            storage.get(
                bubbleId.toString(),
                ProactiveMessage::class.java
            )
        }

    suspend fun setProactiveMessage(proactiveMessage: ProactiveMessage) {
        withContext(dispatcher) {
            // Keyed by the id as a string, so getProactiveMessage finds this entry only when the id
            // equals the bubble id passed there.
            storage.put(
                proactiveMessage.id.toString(),
                proactiveMessage,
                ProactiveMessage::class.java
            )
        }
    }
}
