/*
 * Maps a REST conversation field DTO to a typed ConversationField, choosing the subclass from the
 * type string resolved by ConversationFieldType.fromValue. Every supported case sets value to the
 * id converted with toString; some also carry the title as display label or the option list. Types
 * outside the nine handled ones are logged and yield null, so callers must filter nulls out.
 */
package sdk.messaging.mapping

import conversationfield.ConversationField
import conversationfield.ConversationFieldType
import logging.Logger
import zendesk.messaging.android.internal.rest.model.ConversationFieldDto

internal fun ConversationFieldDto.toConversationField(): ConversationField? {
    // Any result of fromValue not among the listed constants, including one for an unknown string,
    // reaches the else branch.
    return when (ConversationFieldType.fromValue(type)) {
        // Text, checkbox and multi-line fields carry only the id.
        ConversationFieldType.TEXT -> ConversationField.TextField(
            value = id.toString(),
        )
        ConversationFieldType.CHECKBOX -> ConversationField.CheckboxField(
            value = id.toString()
        )
        ConversationFieldType.MULTI_LINE -> ConversationField.MultiLineField(
            value = id.toString()
        )
        // Date, regexp, number and decimal fields also carry the display label from the title.
        ConversationFieldType.DATE -> ConversationField.DateField(
            value = id.toString(),
            displayLabel = title
        )
        ConversationFieldType.REGEXP -> ConversationField.RegexpField(
            value = id.toString(),
            displayLabel = title
        )
        ConversationFieldType.NUMBER -> ConversationField.NumberField(
            value = id.toString(),
            displayLabel = title
        )
        ConversationFieldType.DECIMAL -> ConversationField.DecimalField(
            value = id.toString(),
            displayLabel = title
        )
        // Drop-down and multi-select fields also carry their option list from the options.
        ConversationFieldType.DROP_DOWN -> ConversationField.DropDownField(
            value = id.toString(),
            values = options
        )
        ConversationFieldType.MULTI_SELECT -> ConversationField.MultiSelectField(
            value = id.toString(),
            values = options
        )
        else -> {
            // The log tag is the enum's simple class name; returning null skips the field instead
            // of throwing.
            Logger.log(ConversationFieldType::class.simpleName, "${type} is currently not supported")
            null
        }
    }
}
