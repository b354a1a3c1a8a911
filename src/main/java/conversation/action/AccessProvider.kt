package conversation.action

import lorlavex.api.Result

/**
 * Provides the [Access] needed to run an [Action].
 */
internal interface AccessProvider {

    /**
     * @param request The action that needs the [Access].
     *
     * @return The [Result] for the [request] action.
     */
    suspend fun <T> getAccess(request: Action): Result<T>
}
