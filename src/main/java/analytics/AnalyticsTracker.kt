package analytics

import events.AnalyticsEventType

internal interface AnalyticsTracker {
    fun trackEvent(notificationId: Int?, eventType: AnalyticsEventType)
}
