/*
 * Defines the kinds of Conversation Field and checks a submitted value against the field's kind.
 * validate picks a test by subclass and leaves the date and number tests to
 * ConversationFieldRules. It returns null when the value passes and a message naming the field
 * otherwise.
 */
package conversationfield

import validation.ConversationFieldRules

/**
 * A Conversation Field definition; [id] is the value the mapper passes in.
 */
internal sealed class ConversationField(val id: String) {
    /**
     * Only date, regexp, number and decimal fields override the label; the others are named by id
     * in the failure message.
     */
    open val displayLabel: String? get() = null

    class TextField(value: String) : ConversationField(value)
    class CheckboxField(value: String) : ConversationField(value)
    class MultiLineField(value: String) : ConversationField(value)
    class DateField(value: String, override val displayLabel: String?) : ConversationField(value)
    class RegexpField(value: String, override val displayLabel: String?) : ConversationField(value)
    class NumberField(value: String, override val displayLabel: String?) : ConversationField(value)
    class DecimalField(value: String, override val displayLabel: String?) : ConversationField(value)
    class DropDownField(value: String, val values: List<String>?) : ConversationField(value)
    class MultiSelectField(value: String, val values: List<String>?) : ConversationField(value)

    /**
     * Returns the failure message, or null when [value] suits this field.
     */
    fun validate(value: Any, rules: ConversationFieldRules): String? {
        /**
         * A dropdown or multi-select with null values accepts nothing, except that a multi-select
         * given an empty collection passes, because containsAll accepts it.
         */
        val valid = when (this) {
            is TextField, is MultiLineField, is RegexpField -> value is String
            is CheckboxField -> value is Boolean
            is DateField -> value is String && rules.isDate(value)
            is NumberField -> rules.isWholeNumber(value)
            is DecimalField -> rules.isDecimal(value)
            is DropDownField -> value is String && values.orEmpty().contains(value)
            is MultiSelectField -> value is Collection<*> && values.orEmpty().containsAll(value)
        }
        /**
         * With a null label the id is used: a DropDownField with id size and value XL gives
         * "Conversation Field: size does not accept XL as a DropDownField".
         */
        return if (valid) null else "Conversation Field: ${displayLabel ?: id} does not accept $value as a ${this::class.simpleName}"
    }
}
