package storage

import app.conversation.storage.MoshiPersistenceSerializer
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import zendesk.conversationkit.android.model.ModelJsonAdapters

/**
 * How a [Storage] keeps its objects.
 */
internal sealed class StorageStrategy(val serializer: Serializer) {
    /**
     * As JSON, by Moshi with the model's adapters and its Kotlin adapters.
     */
    object Default : StorageStrategy(
        MoshiPersistenceSerializer(Moshi.Builder().add(ModelJsonAdapters).add(KotlinJsonAdapterFactory()).build())
    )
}
