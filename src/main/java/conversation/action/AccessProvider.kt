package conversation.action

import lorlavex.api.Result

/**
 * Provides the [Access] needed to run an [Action].
 */
internal interface AccessProvider {

    /**
     * @param requestBlock The action that needs the [Access].
     *
     * @return The [Result] for the [requestBlock] action.
     */
    suspend fun <T> getAccess(requestBlock: Action): Result<T>
}
