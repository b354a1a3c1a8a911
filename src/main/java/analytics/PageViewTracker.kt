/*
 * Records messaging events as page views: each tracked event is appended by reading the whole
 * stored array under one key, adding to it and writing it back.
 */
package analytics

import events.AnalyticsEventType
import storage.Storage

internal data class PageView(val notificationId: Int?, val eventType: AnalyticsEventType)

/**
 * Appends each tracked event to the page views kept in [storage].
 */
internal class PageViewTracker(private val storage: Storage) : AnalyticsTracker {
    /**
     * Synchronized so two concurrent events cannot read the same array and lose one append.
     */
    @Synchronized
    override fun trackEvent(notificationId: Int?, eventType: AnalyticsEventType) {
        val pageViews = storage.get(KEY, Array<PageView>::class.java) ?: emptyArray()
        storage.put(KEY, pageViews + PageView(notificationId, eventType), Array<PageView>::class.java)
    }

    companion object {
        const val KEY = "pageviews"
    }
}
