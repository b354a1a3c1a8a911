package component

/**
 * The caller's channel key and environment, passed on to native messaging.
 */
internal data class ConversationOptions(val appId: String, val environment: String)
