package app.messaging.injection

import android.content.Context
import api.ApiClient
import app.conversation.storage.MoshiPersistenceSerializer
import runtime.DispatcherProvider
import storage.MessagingStorage
import storage.StorageInterface
import storage.StorageRepository
import zendesk.messaging.android.internal.conversationscreen.ConversationActivity

/**
 * The screens' storage chain: JSON client, serializer, storages, and the conversation screen's storage.
 */
internal class MessagingModule {

    fun provideApiClient(): ApiClient = ApiClient()

    fun provideStorageRepository(serializer: MoshiPersistenceSerializer): StorageRepository = StorageRepository(serializer)

    /** The conversation screen's storage is named after its package. */
    fun provideStorage(context: Context, repository: StorageRepository): StorageInterface =
        repository.storage(ConversationActivity::class.java.`package`!!.name, context)

    /**
     * Storage work is given the IO dispatcher.
     */
    fun provideMessagingStorage(dispatchers: DispatcherProvider, storage: StorageInterface): MessagingStorage =
        MessagingStorage(dispatchers.ioDispatcher(), storage)
}
