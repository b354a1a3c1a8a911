/*
 * Keeps one User under a fixed key in a Storage, running each read, write and clear on the given
 * dispatcher, IO by default.
 */
package storage

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zendesk.conversationkit.android.model.User

/**
 * The user of one integration, kept so that a later start can restore it.
 */
internal class AppStorage(
    private val storage: Storage,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    suspend fun saveUser(user: User) {
        withContext(dispatcher) { storage.put(USER_KEY, user, User::class.java) }
    }

    /**
     * Null when no user was saved, or when the saved text cannot be read back as a User.
     */
    suspend fun getUser(): User? =
        withContext(dispatcher) { storage.get(USER_KEY, User::class.java) }

    /**
     * Empties the whole underlying storage, not only the user key.
     */
    suspend fun clear() {
        withContext(dispatcher) { storage.clear() }
    }

    private companion object {
        const val USER_KEY = "user"
    }
}
