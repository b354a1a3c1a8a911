package analytics

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import sources.AnalyticsSource

/**
 * Trackers exist once [init] has run; before that getTracker returns null.
 */
internal object AnalyticsFactory {
    private val trackers = ConcurrentHashMap<AnalyticsSource, AnalyticsTracker>()

    fun init(context: Context) {
        // Only the messaging source gets a tracker. Calling init again replaces it with a new one.
        trackers[AnalyticsSource.MESSAGING] = PageViewTracker(AnalyticsModule().provideAnalyticsStorage(context))
    }

    fun getTracker(source: AnalyticsSource): AnalyticsTracker? = trackers[source]
}
