package validation

/**
 * A wrapper around either a success or error case for a fetched value
 *
 * @param T   the type of the returned value
 */
internal sealed class ConversationResult<out T> {
    data class Success<T>(val data: T) : ConversationResult<T>()
    /**
     * Typed Nothing so one Error fits any ConversationResult<T> through covariance.
     */
    data class Error(val error: ConversationFieldError) : ConversationResult<Nothing>()
}
