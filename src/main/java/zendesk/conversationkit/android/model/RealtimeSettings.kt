package zendesk.conversationkit.android.model

/**
 * Where and for whom the realtime channel connects.
 */
data class RealtimeSettings(
    val enabled: Boolean,
    val baseUrl: String,
    val appId: String,
    val userId: String
)
