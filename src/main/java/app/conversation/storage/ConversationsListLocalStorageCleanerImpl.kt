/*
 * Clears the conversations-list object storage by switching to the injected dispatcher, which
 * keeps the blocking clear off the caller's coroutine context.
 */
package app.conversation.storage

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import storage.ObjectStorage

internal class ConversationsListLocalStorageCleanerImpl(
    private val ioDispatcher: CoroutineDispatcher,
    private val storage: ObjectStorage
) : ConversationsListLocalStorageCleaner {

    override suspend fun clear() {
        withContext(ioDispatcher) {
            storage.clear()
        }
    }
}
