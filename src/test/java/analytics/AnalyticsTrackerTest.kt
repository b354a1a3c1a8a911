/*
 * Checks that the messaging tracker writes each tracked event, in order, to the "pageviews"
 * storage: two events for page view 7 must come back as two PageView entries under
 * PageViewTracker.KEY.
 */
package analytics

import events.AnalyticsEventType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sources.AnalyticsSource
import storage.StorageFactory
import storage.StorageStrategy

@RunWith(RobolectricTestRunner::class)
class AnalyticsTrackerTest {

    @Test
    fun tracksEachEventInThePageViewsStorage() {
        val context = RuntimeEnvironment.getApplication()
        AnalyticsFactory.init(context)
        // getTracker is asked again for each event; both events must still land in the same stored
        // list.
        AnalyticsFactory.getTracker(AnalyticsSource.MESSAGING)!!.trackEvent(7, AnalyticsEventType.CONVERSATION_OPENED)
        AnalyticsFactory.getTracker(AnalyticsSource.MESSAGING)!!.trackEvent(7, AnalyticsEventType.REPLIED_TO)

        val stored = StorageFactory.create("pageviews", context, StorageStrategy.Default)
            .get(PageViewTracker.KEY, Array<PageView>::class.java)!!.toList()
        assertEquals(listOf(PageView(7, AnalyticsEventType.CONVERSATION_OPENED), PageView(7, AnalyticsEventType.REPLIED_TO)), stored)
    }
}
