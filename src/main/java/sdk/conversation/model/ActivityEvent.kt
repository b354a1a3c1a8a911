package sdk.conversation.model

import java.time.LocalDateTime
import zendesk.conversationkit.android.model.AuthorType

/**
 * An activity of authorId in conversationId, as it arrives on the realtime channel.
 */
data class ActivityEvent(
    val conversationId: String,
    val activity: ActivityData,
    val authorId: String?,
    val authorType: AuthorType?,
    val avatarUrl: String?,
    val timestamp: LocalDateTime?
)
