/*
 * Adapts Moshi to the storage Serializer interface, building an adapter for the requested class on
 * every call.
 */
package app.conversation.storage

import com.squareup.moshi.Moshi
import storage.Serializer

internal class MoshiPersistenceSerializer(private val moshi: Moshi) : Serializer {

    override fun <T> fromJson(source: String, type: Class<T>): T? {
        return try {
            moshi.adapter(type).fromJson(source)
        } catch (e: Exception) {
            // Any parsing or adapter failure yields null instead of throwing; toJson has no such
            // guard.
            null
        }
    }

    override fun <T> toJson(value: T, type: Class<T>): String {
        return moshi.adapter(type).toJson(value)
    }
}
