package zendesk.messaging.android.internal.rest.model

/**
 * A conversation field definition. type is the field type's name, for example "text",
 * "dropdown" or "date"; options are the values a drop-down or multi-select field allows.
 * A numeric id is read as its digits.
 */
data class ConversationFieldDto(
    val id: String,
    val options: List<String>? = null,
    val title: String? = null,
    val type: String
)
