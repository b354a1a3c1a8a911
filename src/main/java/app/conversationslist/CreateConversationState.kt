/*
 * Progress of a request to create a new conversation, idle by default in the screen state.
 */
package app.conversationslist

internal enum class CreateConversationState {
    SUCCESS,
    FAILED,
    LOADING,
    IDLE
}
