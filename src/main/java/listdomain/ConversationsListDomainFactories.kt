package listdomain

import api.ApiClient
import app.conversation.storage.ConversationCache
import app.conversation.storage.MoshiPersistenceSerializer
import dagger.internal.Factory
import javax.inject.Provider

/** The serializer of the list's local UI storage, over the graph's [ApiClient]. */
internal class ConversationsListSerializerFactory(private val apiClient: Provider<ApiClient>) :
    Factory<MoshiPersistenceSerializer> {
    /**
     * The serializer shares the ApiClient's Moshi, so stored items go through the same adapters.
     */
    override fun get() = MoshiPersistenceSerializer(apiClient.get().moshi)

    companion object {
        @JvmStatic
        fun create(apiClient: Provider<ApiClient>) = ConversationsListSerializerFactory(apiClient)
    }
}

/** The list's in-memory conversations, one per list graph. */
internal class ConversationCacheFactory private constructor() : Factory<ConversationCache> {
    override fun get() = ConversationCache()

    companion object {
        // One factory serves every graph, and each get still makes a new cache.
        private val INSTANCE = ConversationCacheFactory()

        @JvmStatic
        fun create() = INSTANCE
    }
}
