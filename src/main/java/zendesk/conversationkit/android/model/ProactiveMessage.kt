package zendesk.conversationkit.android.model

/**
 * A proactive message shown as a notification; id is its bubble id.
 */
data class ProactiveMessage(val id: Int, val campaignId: String? = null)
