package app.conversation

/**
 * ConversationScreenState starts at IDLE until loading begins.
 */
enum class LoadStatus { IDLE, SUCCESS, LOADING, FAILED }
