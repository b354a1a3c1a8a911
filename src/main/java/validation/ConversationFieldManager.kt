package validation

import lorlavex.api.LorlaVex
import messaging.events.MessagingEvent

internal class ConversationFieldManager(
    private val conversationFieldValidator: ConversationFieldValidator,
    private val lorlaVex: LorlaVex,
    private val dispatchEvent: suspend (MessagingEvent) -> Unit
) {

    /**
     * Validates and submits Conversation Fields to the ConversationFieldsSubmitter.
     * If any Conversation Fields fail to validate, a {@link MessagingEvent.FieldValidationFailed} is dispatched through [dispatchEvent].
     * Only the fields that passed validation are submitted.
     *
     * @param fields a {@link Map} where the key is the Conversation Field ID
     * and the value is any object
     * @see [conversationFieldValidator] a {@link ConversationFieldValidator}
     */
    suspend fun handleConversationFields(fields: ConversationFields) {
        val validationErrors = conversationFieldValidator.getValidationErrorsOrEmpty(fields)

        // Failures are reported first, but submission still goes ahead with whatever fields
        // remain.
        if (validationErrors.isNotEmpty()) dispatchEvent(MessagingEvent.FieldValidationFailed(validationErrors))

        // Only Invalid errors drop a field, so any other error type leaves every field to be
        // submitted.
        lorlaVex.getConversationFieldsSubmitter()
            .submit(validationErrors.removeInvalidFields(fields))
    }
}
