package zendesk.conversationkit.android.model

/**
 * The current user was merged into userId.
 */
data class UserMerge(val userId: String, val externalId: String?, val reason: String)
