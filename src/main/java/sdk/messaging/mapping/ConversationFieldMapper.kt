package sdk.messaging.mapping

import conversationfield.ConversationField
import conversationfield.ConversationFieldType
import logging.Logger
import zendesk.messaging.android.internal.rest.model.ConversationFieldDto

/**
 * Returns null for any type fromValue does not map to a supported case, after logging it, so
 * callers must skip nulls. Every field value is turned into a string with toString whatever its
 * raw type.
 */
internal fun ConversationFieldDto.toConversationField(): ConversationField? {
    return when (ConversationFieldType.fromValue(d())) {
        ConversationFieldType.TEXT -> ConversationField.TextField(
            value = a().toString(),
        )
        ConversationFieldType.CHECKBOX -> ConversationField.CheckboxField(
            value = a().toString()
        )
        ConversationFieldType.MULTI_LINE -> ConversationField.MultiLineField(
            value = a().toString()
        )
        // Date, regexp, number and decimal fields also carry the display label from c().
        ConversationFieldType.DATE -> ConversationField.DateField(
            value = a().toString(),
            displayLabel = c()
        )
        ConversationFieldType.REGEXP -> ConversationField.RegexpField(
            value = a().toString(),
            displayLabel = c()
        )
        ConversationFieldType.NUMBER -> ConversationField.NumberField(
            value = a().toString(),
            displayLabel = c()
        )
        ConversationFieldType.DECIMAL -> ConversationField.DecimalField(
            value = a().toString(),
            displayLabel = c()
        )
        // Drop-down and multi-select fields also carry their option list from b().
        ConversationFieldType.DROP_DOWN -> ConversationField.DropDownField(
            value = a().toString(),
            values = b()
        )
        ConversationFieldType.MULTI_SELECT -> ConversationField.MultiSelectField(
            value = a().toString(),
            values = b()
        )
        else -> {
            Logger.log(ConversationFieldType::class.simpleName, "${d()} is currently not supported")
            null
        }
    }
}
