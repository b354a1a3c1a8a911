/*
 * Filters conversation fields down to those not flagged by an Invalid validation error.
 */
package validation

internal fun List<ConversationFieldError>.removeInvalidFields(fieldsToValidate: ConversationFields): ConversationFields {
    val fields = fieldsToValidate.toMutableMap()
    forEach {
        if (it is ConversationFieldError.Invalid) fields.remove(it.fieldId)
    }
    return fields
}
