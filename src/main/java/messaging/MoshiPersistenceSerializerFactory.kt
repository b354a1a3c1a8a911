/*
 * A dependency-injection factory: each get() asks the provider for the ApiClient and wraps its
 * Moshi in a serializer.
 */
package messaging

import api.ApiClient
import app.conversation.storage.MoshiPersistenceSerializer
import dagger.internal.Factory
import javax.inject.Provider

/**
 * The serializer of the conversation screen's storage, over the graph's [ApiClient].
 */
internal class MoshiPersistenceSerializerFactory(private val apiClient: Provider<ApiClient>) : Factory<MoshiPersistenceSerializer> {

    /**
     * Reads the provider and constructs a new serializer on every call; nothing is cached here.
     */
    override fun get() = MoshiPersistenceSerializer(apiClient.get().moshi)

    companion object {
        @JvmStatic
        fun create(apiClient: Provider<ApiClient>) = MoshiPersistenceSerializerFactory(apiClient)
    }
}
