package zendesk.conversationkit.android.model

/**
 * An option of a select field: name is its value, label what is shown.
 */
data class FieldOption(val name: String, val label: String)
