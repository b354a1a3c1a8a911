/*
 * Always returns success wrapping Unit, cast unchecked to whatever Result<T> the caller requests.
 */
package conversation.action

import lorlavex.api.Result

internal class DefaultAccessProvider : AccessProvider {
    @Suppress("UNCHECKED_CAST")
    override suspend fun <T> getAccess(request: Action): Result<T> =
        Result.Success(Unit) as Result<T>
}
