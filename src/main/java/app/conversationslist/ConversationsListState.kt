/*
 * Phases of loading the list, separating entry-point failures from conversation-fetch failures.
 */
package app.conversationslist

internal enum class ConversationsListState {
    SUCCESS,
    FAILED_ENTRY_POINT,
    FAILED_CONVERSATIONS,
    LOADING,
    IDLE
}
