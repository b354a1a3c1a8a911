package analytics

import app.messaging.injection.TypingState
import events.AnalyticsEventType

/**
 * Tracks what the user does in messaging.
 */
internal interface AnalyticsTracker {
    /**
     * Null unless a tracker overrides it.
     */
    val typingState: TypingState? get() = null

    fun trackEvent(notificationId: Int?, eventType: AnalyticsEventType)
}
