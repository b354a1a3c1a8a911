package validation

/**
 * Conversation Field values keyed by the Conversation Field ID.
 */
internal typealias ConversationFields = Map<String, Any>
