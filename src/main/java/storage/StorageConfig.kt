package storage

/**
 * The settings of a [Storage]: the serializer that keeps its objects.
 */
internal class StorageConfig private constructor(val serializer: Serializer) {

    /**
     * The only way to get a StorageConfig, since its constructor is private.
     */
    class Builder(private val serializer: Serializer) {
        fun build(): StorageConfig = StorageConfig(serializer)
    }
}
