package support

import zendesk.conversationkit.android.model.Conversation

/**
 * Which messaging screen is on view. The screens report it (shown on resume, hidden on pause);
 * the state is shared by every instance in the process.
 */
class VisibleScreenTracker {

    /** A messaging screen came into view; conversationId is set when it shows that conversation. */
    fun onScreenShown(conversationId: String? = null) {
        screenVisible = true
        // A screen not tied to one conversation clears the earlier id, so no conversation counts
        // as visible.
        visibleConversationId = conversationId
    }

    fun onScreenHidden() {
        screenVisible = false
        visibleConversationId = null
    }

    fun isScreenVisible(): Boolean = screenVisible

    /**
     * False while hidden even when the id matches, since screenVisible is checked first.
     */
    fun isConversationVisible(conversationId: String): Boolean = screenVisible && visibleConversationId == conversationId

    /** A notice is due for a conversation of the list that is not the one on view. */
    fun shouldShowInAppNotification(conversationId: String?, conversations: List<Conversation>): Boolean =
        conversationId != null && !isConversationVisible(conversationId) && conversations.any { it.id == conversationId }

    private companion object {
        /**
         * Volatile, so a thread that reads it sees the latest shown or hidden state.
         */
        @Volatile
        var screenVisible = false

        @Volatile
        var visibleConversationId: String? = null
    }
}
