package conversation.action

import zendesk.conversationkit.android.model.User

/**
 * A wrapper that consolidates all controllers, processors, clients and storage to perform actions.
 */
internal sealed class Access(val name: String) {
    /**
     * Convenience method to access the current stored data for this [Access].
     *
     * @return The data stored in the underlying storage.
     */
    suspend fun loadStoredData() =
        when (this) {
            is AppAccess -> lorlaVexStorage
            is UserAccess -> lorlaVexStorage
        }.loadData()

    /**
     * Null for AppAccess; for UserAccess it is read from userProcessor on every access, so it
     * reflects the processor's current user.
     */
    val user: User?
        get() = (this as? UserAccess)?.userProcessor?.user
}
