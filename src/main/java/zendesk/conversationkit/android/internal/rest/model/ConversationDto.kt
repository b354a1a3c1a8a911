package zendesk.conversationkit.android.internal.rest.model

/**
 * isDefault marks the user's active conversation; status is "active" or "idle". The dates are
 * ISO-8601 instants.
 */
data class ConversationDto(
    val id: String,
    val isDefault: Boolean = false,
    val status: String? = null,
    val businessLastRead: String? = null,
    val lastUpdatedAt: String? = null,
    val participants: List<ParticipantDto> = emptyList(),
    val messages: List<MessageDto> = emptyList(),
    val metadata: Map<String, Any>? = null
)
