package app.conversation.storage

import android.content.Context
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import storage.StorageConfig
import storage.StorageFactory

/**
 * The dispatcher defaults to Dispatchers.IO.
 */
internal class ConversationsListLocalStorageFactory(
    private val context: Context,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    fun createCleaner(): ConversationsListLocalStorageCleaner {
        // A plain Moshi with no custom adapters is enough, since the cleaner only clears storage.
        val serializer = MoshiPersistenceSerializer(Moshi.Builder().build())

        // Clearing removes everything stored under this fixed storage name.
        val objectStorage = StorageFactory.create(
            "zendesk.messaging.android.internal.conversationslistscreen",
            context,
            StorageConfig.Builder(serializer)
        )

        return ConversationsListLocalStorageCleanerImpl(dispatcher, objectStorage)
    }
}
