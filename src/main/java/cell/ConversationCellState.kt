package cell

/**
 * What a conversation cell shows; an unread count of 0 shows no badge.
 */
internal data class ConversationCellState(
    val participantName: String,
    val avatarUrl: String?,
    val lastMessage: String?,
    val dateTimestamp: String?,
    val unreadMessagesCount: Int,
    val textColor: Int,
    val secondaryTextColor: Int,
    val badgeColor: Int,
    val onClick: () -> Unit,
)
