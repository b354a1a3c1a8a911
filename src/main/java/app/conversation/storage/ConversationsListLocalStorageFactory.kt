/*
 * Builds the cleaner and the UI storage for the conversations list, both over an ObjectStorage
 * created with the same fixed name and the given context. Each call builds a fresh Moshi
 * serializer and a fresh storage object. The dispatcher, IO by default, is handed to each product
 * for its storage work.
 */
package app.conversation.storage

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import storage.ObjectStorage
import storage.StorageConfig
import storage.StorageFactory

internal class ConversationsListLocalStorageFactory(
    private val context: Context,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    fun createCleaner(): ConversationsListLocalStorageCleaner {
        // A plain Moshi is enough here because the cleaner only calls clear and never serializes
        // an item.
        val serializer = MoshiPersistenceSerializer(Moshi.Builder().build())
        return ConversationsListLocalStorageCleanerImpl(dispatcher, objectStorage(serializer))
    }

    /**
     * The list's UI storage over the same store the cleaner clears. Its items are Kotlin classes,
     * so its Moshi reads them through the Kotlin adapter factory.
     */
    fun createStorage(): ConversationsListUIPersistenceStorage {
        val serializer = MoshiPersistenceSerializer(Moshi.Builder().add(KotlinJsonAdapterFactory()).build())
        return ConversationsListLocalStorageIOImpl(dispatcher, objectStorage(serializer))
    }

    private fun objectStorage(serializer: MoshiPersistenceSerializer): ObjectStorage {
        // Both products pass through this one name, so clearing through the cleaner empties the
        // same store that the UI storage reads.
        return StorageFactory.create(
            "zendesk.messaging.android.internal.conversationslistscreen",
            context,
            StorageConfig.Builder(serializer)
        )
    }
}
