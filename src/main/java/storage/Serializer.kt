package storage

/**
 * Turns stored objects into text and back.
 */
internal interface Serializer {
    /**
     * A null result makes Storage.get report nothing stored.
     */
    fun <T> fromJson(source: String, type: Class<T>): T?

    fun <T> toJson(value: T, type: Class<T>): String
}
