package zendesk.conversationkit.android.internal.rest.model

/**
 * Tells that the user was merged into user; reason says why.
 */
data class UserMergeDataDTO(val reason: String, val user: UserMergeUserDto)
