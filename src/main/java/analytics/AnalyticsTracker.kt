package analytics

import app.messaging.injection.TypingState

/**
 * Tracks what the user does in messaging.
 */
interface AnalyticsTracker {
    val typingState: TypingState?
}
