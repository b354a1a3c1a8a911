package storage

import app.conversation.storage.MoshiPersistenceSerializer
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * How a [Storage] keeps its objects.
 */
internal sealed class StorageStrategy(val serializer: Serializer) {
    /**
     * As JSON, by Moshi with its Kotlin adapters.
     */
    object Default : StorageStrategy(
        MoshiPersistenceSerializer(Moshi.Builder().add(KotlinJsonAdapterFactory()).build())
    )
}
