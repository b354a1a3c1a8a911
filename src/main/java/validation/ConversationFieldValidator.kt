package validation

import conversationfield.ConversationField
import logging.Logger

internal class ConversationFieldValidator(
    private val rules: ConversationFieldRules,
    private val conversationFieldRepository: ConversationFieldRepository
) {
    companion object {
        private const val TAG = "ConversationFieldValidator"
    }

    /**
     * Adds at most one error per call, appending to the caller's list.
     */
    private fun validateField(
        fieldId: String,
        value: Any,
        conversationFields: List<ConversationField>,
        errors: MutableList<ConversationFieldError>
    ) {
        // Unknown IDs count as invalid rather than being ignored; duplicate definitions resolve to
        // the first match.
        val field: ConversationField? = conversationFields.firstOrNull { it.id == fieldId }

        if (field != null) {
            // A non-null result is the failure message; null means the value passed.
            field.validate(value, rules)?.let {
                errors.add(ConversationFieldError.Invalid(fieldId, it))
                Logger.debug(TAG, it)
            }
        } else {
            val msg = String.format(
                "Conversation Field: %s can not be validated. Please ensure that the provided ID is correct and the field is customer editable",
                fieldId
            )
            errors.add(ConversationFieldError.Invalid(fieldId, msg))
            Logger.debug(TAG, msg)
        }
    }

    /**
     * Validates the given fields against the Conversation Fields fetched by [conversationFieldRepository].
     *
     * @param fields a {@link Map} where the key is the conversation field ID
     * and the value is any object
     * @return a list of {@link ConversationFieldError} if validation fails, otherwise returns an empty list if validation is successful
     */
    internal suspend fun getValidationErrorsOrEmpty(fields: ConversationFields): List<ConversationFieldError> =
        when (val response = conversationFieldRepository.fetchConversationFields()) {
            is ConversationResult.Error -> listOf(response.error)
            is ConversationResult.Success -> {
                // Errors collect across all fields instead of stopping at the first failure.
                val errors = mutableListOf<ConversationFieldError>()
                // An empty map gives an empty list whenever the fetch succeeded.
                fields.forEach { (fieldId, value) ->
                    validateField(fieldId, value, response.data, errors)
                }
                errors
            }
        }
}
