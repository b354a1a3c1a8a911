/*
 * Builds storages backed by SharedPreferences, where a serializer turns each object into a string
 * saved under its key. The two create overloads differ only in where that serializer comes from: a
 * strategy, or a config builder.
 */
package storage

import android.content.Context
import android.content.SharedPreferences

/**
 * Creates a [Storage] kept in the private SharedPreferences file called name; storages with the
 * same name share their data.
 */
internal object StorageFactory {

    fun create(name: String, context: Context, strategy: StorageStrategy): Storage =
        SharedPreferencesStorage(context.getSharedPreferences(name, Context.MODE_PRIVATE), strategy.serializer)

    /**
     * Builds the config on every call and keeps only its serializer.
     */
    fun create(name: String, context: Context, config: StorageConfig.Builder): Storage =
        SharedPreferencesStorage(context.getSharedPreferences(name, Context.MODE_PRIVATE), config.build().serializer)

    private class SharedPreferencesStorage(
        private val preferences: SharedPreferences,
        private val serializer: Serializer
    ) : Storage {

        // A stored string is handed to the serializer; a missing key yields null without calling
        // it.
        override fun <T> get(key: String, type: Class<T>): T? =
            preferences.getString(key, null)?.let { serializer.fromJson(it, type) }

        override fun <T> put(key: String, value: T?, type: Class<T>) {
            if (value == null) {
                remove(key)
            } else {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so put returns before the file is written.
                preferences.edit().putString(key, serializer.toJson(value, type)).apply()
            }
        }

        override fun remove(key: String) {
            preferences.edit().remove(key).apply()
        }

        override fun clear() {
            preferences.edit().clear().apply()
        }
    }
}
