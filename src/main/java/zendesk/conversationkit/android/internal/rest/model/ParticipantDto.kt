package zendesk.conversationkit.android.internal.rest.model

/**
 * lastRead is an ISO-8601 instant, for example "2024-05-01T10:15:30Z".
 */
data class ParticipantDto(
    val appUserId: String,
    val id: String,
    val lastRead: String? = null,
    val unreadCount: Int? = null
)
