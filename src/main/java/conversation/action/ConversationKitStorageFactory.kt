/*
 * Names and creates the kit's four kinds of storage, all with StorageStrategy.Default. There is
 * one shared file for the kit's own values, one for proactive messaging, one per integration id
 * and one per user id.
 */
package conversation.action

import android.content.Context
import lorlavex.proactive.ProactiveMessagingStorage
import storage.AppStorage
import storage.StorageFactory
import storage.StorageStrategy
import storage.UserStorage

/**
 * Creates the kit's storages, each in its own SharedPreferences file.
 */
internal class ConversationKitStorageFactory(private val context: Context) {

    fun createConversationDataSource(): ConversationDataSource =
        ConversationDataSource(StorageFactory.create("lorlavex.kit", context, StorageStrategy.Default))

    fun createAppStorage(integrationId: String): AppStorage =
        AppStorage(StorageFactory.create("lorlavex.app.$integrationId", context, StorageStrategy.Default))

    /**
     * Each user id gets its own file, so user 42's values live in lorlavex.user.42, apart from
     * other users' values.
     */
    fun createUserStorage(userId: String): UserStorage =
        UserStorage(StorageFactory.create("lorlavex.user.$userId", context, StorageStrategy.Default))

    fun createProactiveStorage(): ProactiveMessagingStorage =
        ProactiveMessagingStorage(StorageFactory.create("lorlavex.proactive", context, StorageStrategy.Default))
}
