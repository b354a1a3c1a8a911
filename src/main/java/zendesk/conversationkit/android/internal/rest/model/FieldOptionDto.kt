/*
 * An option of a select field, with a name and a label.
 */
package zendesk.conversationkit.android.internal.rest.model

data class FieldOptionDto(val name: String, val label: String)
