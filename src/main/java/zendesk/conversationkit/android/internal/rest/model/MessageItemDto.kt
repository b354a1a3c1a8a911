package zendesk.conversationkit.android.internal.rest.model

/**
 * A carousel item. size "large" shows it large, any other or no size compact.
 */
data class MessageItemDto(
    val actions: List<MessageActionDto> = emptyList(),
    val description: String? = null,
    val mediaType: String? = null,
    val mediaUrl: String? = null,
    val metadata: Map<String, Any>? = null,
    val size: String? = null,
    val title: String
) {
    fun a(): List<MessageActionDto> = actions
    fun b(): String? = description
    fun c(): String? = mediaType
    fun d(): String? = mediaUrl
    fun e(): Map<String, Any>? = metadata
    fun f(): String? = size
    fun g(): String = title
}
