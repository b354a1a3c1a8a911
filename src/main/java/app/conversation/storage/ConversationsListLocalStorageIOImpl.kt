/*
 * Reads and writes ConversationsListUIPersistenceItem values in an ObjectStorage, running each
 * storage call inside withContext on the injected dispatcher. A write stores the item under its
 * own key, using the item class as the serialization type. A read picks a class to deserialize
 * with and returns the storage's nullable result typed as the item.
 */
package app.conversation.storage

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import storage.ObjectStorage
import zendesk.messaging.android.internal.conversationslistscreen.conversation.cache.ConversationsListUIPersistenceItem

internal class ConversationsListLocalStorageIOImpl(
    private val ioDispatcher: CoroutineDispatcher,
    private val storage: ObjectStorage
) : ConversationsListUIPersistenceStorage {
    override suspend fun getConversationsListPersistence(key: String) = withContext(ioDispatcher) {
        // Boxed primitive types are read through their primitive class
        when (ConversationsListUIPersistenceItem::class.java.name) {
            // The branch is chosen by comparing the item class's name with each boxed type's name,
            // for example java.lang.Integer for Int. On a match it reads with the primitive class
            // and casts the result back to the nullable item type.
            Int::class.javaObjectType.name ->
                storage.get(key, Int::class.java.kotlin.javaPrimitiveType!!) as ConversationsListUIPersistenceItem?
            Float::class.javaObjectType.name ->
                storage.get(key, Float::class.java.kotlin.javaPrimitiveType!!) as ConversationsListUIPersistenceItem?
            Boolean::class.javaObjectType.name ->
                storage.get(key, Boolean::class.java.kotlin.javaPrimitiveType!!) as ConversationsListUIPersistenceItem?
            Long::class.javaObjectType.name ->
                storage.get(key, Long::class.java.kotlin.javaPrimitiveType!!) as ConversationsListUIPersistenceItem?
            else ->
                storage.get(key, ConversationsListUIPersistenceItem::class.java)
        }
    }

    override suspend fun setConversationsListPersistence(item: ConversationsListUIPersistenceItem) {
        withContext(ioDispatcher) {
            // The item's own key becomes the storage key, so a later read must pass that same key
            // to get this item back.
            storage.put(item.key, item, ConversationsListUIPersistenceItem::class.java)
        }
    }
}
