package storage

/**
 * Objects stored under string keys, each one kept as text by a [Serializer].
 */
internal interface StorageInterface {
    /**
     * Null when nothing is stored under key, or when the stored text cannot be read as type.
     */
    fun <T> get(key: String, type: Class<T>): T?

    /**
     * A null value removes the key.
     */
    fun <T> put(key: String, value: T?, type: Class<T>)

    fun remove(key: String)

    fun clear()
}

internal typealias Storage = StorageInterface

/**
 * ObjectStorage and KeyValueStorage are aliases of the same interface, so each is accepted
 * wherever another is asked for.
 */
internal typealias ObjectStorage = Storage

internal typealias KeyValueStorage = Storage
