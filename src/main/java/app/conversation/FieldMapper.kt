package app.conversation

import app.form.FieldValue
import zendesk.conversationkit.android.model.Field

/**
 * There is no else branch, so every Field subtype must be mapped here or this stops compiling.
 */
fun Field.toFieldValue(): FieldValue = when (this) {
    is Field.Text -> FieldValue(
        fieldId = label,
        value = text
    )
    // Only the first selected option is used; no selection maps to an empty value.
    is Field.Select -> FieldValue(
        fieldId = label,
        value = select.firstOrNull()?.label.orEmpty()
    )
    is Field.Email -> FieldValue(
        fieldId = label,
        value = email
    )
}
