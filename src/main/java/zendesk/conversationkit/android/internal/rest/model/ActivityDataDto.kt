package zendesk.conversationkit.android.internal.rest.model

/**
 * type is an ActivityData value: "typing:start", "typing:stop" or "conversation:read".
 */
data class ActivityDataDto(val type: String)
