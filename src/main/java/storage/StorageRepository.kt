package storage

import android.content.Context

/**
 * The storages of the screens' graph, each kept by one [serializer]; a storage is made by its name, and
 * storages of the same name share their data.
 */
internal class StorageRepository(private val serializer: Serializer) {

    /**
     * Each call makes a new Storage, but the same name reaches the same preferences file and data.
     */
    fun storage(name: String, context: Context): StorageInterface =
        StorageFactory.create(name, context, StorageConfig.Builder(serializer))
}
