package zendesk.conversationkit.android.internal.rest.model

/**
 * A form field, or the answered field of a form response. type is "text", "email" or "select";
 * text, email and select hold the answer.
 */
data class MessageFieldDto(
    val id: String,
    val name: String,
    val label: String,
    val type: String,
    val placeholder: String? = null,
    val minSize: Int? = null,
    val maxSize: Int? = null,
    val text: String? = null,
    val email: String? = null,
    val options: List<FieldOptionDto>? = null,
    val select: List<FieldOptionDto>? = null
)
