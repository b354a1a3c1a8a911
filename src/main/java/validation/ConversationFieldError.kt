/*
 * Errors from conversation field handling: a field whose value is invalid, or a fetch of the
 * fields that failed.
 */
package validation

/**
 * A Throwable, so that MessagingEvent.FieldValidationFailed can carry it.
 */
internal sealed class ConversationFieldError(message: String, cause: Throwable? = null) : Exception(message, cause) {
    class Invalid(val fieldId: String, errorMessage: String) : ConversationFieldError(errorMessage)
    /**
     * Keeps the original exception as the cause.
     */
    class FetchFailed(cause: Throwable) :
        ConversationFieldError("Conversation Fields could not be fetched: ${cause.message}", cause)
}
