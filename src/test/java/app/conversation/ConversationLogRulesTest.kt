/*
 * Checks the pieces the conversation log is built from: PostbackStatusHelper's map updates,
 * NewMessagesDividerHandler's last read times, MessageLogEntryMapper's dividers and group
 * positions, and the read and visibility checks. shape() reduces each log item to its id and
 * position, or to its divider type and text, so a test can state the whole log order in one list.
 * The mapper's clocks all return the same now, which keeps time labels stable within a test.
 */
package app.conversation

import app.common.ConversationItem
import app.common.LoadMoreStatus
import app.common.MessageGroupPosition
import app.common.UserState
import app.time.TimestampFormatter
import java.time.LocalDateTime
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.conversation.model.ConversationStatus
import support.ConversationReadChecker
import support.NewMessagesDividerHandler
import support.VisibleScreenTracker
import zendesk.conversationkit.android.model.Author
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.Participant

/**
 * The rules the conversation screen rests on: postback states, dividers, grouping, read checks.
 */
@RunWith(RobolectricTestRunner::class)
class ConversationLogRulesTest {

    /**
     * Captured once per test instance; every message time is an offset from it, so the checks
     * don't depend on when the test runs.
     */
    private val now = LocalDateTime.now()
    private val context = RuntimeEnvironment.getApplication()
    private val labels = LabelProvider(context)
    private val time = TimestampFormatter(context, Locale.US, true)
    private val mapper = MessageLogEntryMapper(MessageItemMapper(labels, time) { now }, labels, time, { now }, { "id" })
    private val user = Author("u1", AuthorType.USER)
    private val agent = Author("agent", AuthorType.BUSINESS, "Agent")

    private fun message(id: String, author: Author, at: LocalDateTime, status: MessageStatus = MessageStatus.Sent()) =
        Message(id, author, status, at, 0.0, MessageContent.Text(id))

    /**
     * Builds conversation c1 with a single participant p1 of user u1, who holds the unread count
     * and the last read time the read checks look at.
     */
    private fun conversation(vararg messages: Message, lastRead: LocalDateTime? = null, unread: Int = 0) =
        Participant("p1", "u1", unread, lastRead).let {
            Conversation("c1", true, ConversationStatus.ACTIVE, null, null, listOf(it), it, messages.toList(), false, null)
        }

    /**
     * Built with LoadMoreStatus.NONE, and the expected shapes hold no load-more item, only
     * dividers and messages.
     */
    private fun log(conversation: Conversation, lastRead: LocalDateTime? = null) =
        mapper.buildLogEntries(conversation, lastRead, UserState.Guest, LoadMoreStatus.NONE)

    private fun List<ConversationItem>.shape() = map {
        when (it) {
            is ConversationItem.MessageItem -> "${it.id}:${it.position}"
            is ConversationItem.DividerItem -> "${it.type}:${it.text}"
            else -> it.toString()
        }
    }

    @Test
    fun postbackStatesFollowTheirRequests() {
        // update returns the new map paired with the error-banner flag; LOADING adds the id and
        // raises no error.
        val (loading, loadingError) = PostbackStatusHelper.update(emptyMap(), "a", PostbackStatus.LOADING)
        assertEquals(mapOf("a" to PostbackStatus.LOADING) to false, loading to loadingError)
        // SUCCESS removes the id and raises no error.
        assertEquals(emptyMap<String, PostbackStatus>() to false, PostbackStatusHelper.update(loading, "a", PostbackStatus.SUCCESS))
        val two = loading + ("b" to PostbackStatus.LOADING)
        // FAILED for a removes a and sets the error flag, while b is kept loading.
        assertEquals(mapOf("b" to PostbackStatus.LOADING) to true, PostbackStatusHelper.update(two, "a", PostbackStatus.FAILED))
        // A failure names no postback: every one still loading is dropped.
        assertEquals(emptyMap<String, PostbackStatus>() to true, PostbackStatusHelper.update(two, null, PostbackStatus.FAILED))
    }

    @Test
    fun theNewMessagesDividerGoesBeforeTheFirstUnreadBusinessMessage() {
        // m2 is created exactly at the last read time and still gets the divider before it, so a
        // message at the read time counts as new.
        val read = now.minusMinutes(5)
        val messages = arrayOf(message("m1", user, now.minusMinutes(8)), message("m2", agent, read), message("m3", agent, now.minusMinutes(1)))
        val handler = NewMessagesDividerHandler()
        handler.handleConversation(conversation(*messages, lastRead = read))
        assertEquals(read, handler.getLastReadTime("c1"))
        // m1 is the earliest message, so the log opens with its time divider.
        val first = "TimeStampDivider:" + time.formatDate(messages[0].created)
        // m2 and m3 are two minutes apart from one agent, so they group as top and bottom; m1
        // stays STANDALONE because its author differs.
        assertEquals(listOf(first, "m1:STANDALONE", "NewMessagesDivider:New messages", "m2:GROUP_TOP", "m3:GROUP_BOTTOM"),
            log(conversation(*messages), handler.getLastReadTime("c1")).shape())
        // Below older messages, the first new one is timed against the last of them, not the first.
        val older = message("m0", user, now.minusMinutes(40))
        // Here m0 is 40 minutes old and m1 comes 32 minutes after it, a pause long enough for m1
        // to get its own divider. In the check below, a last read 9 minutes ago is before m1 at 8
        // minutes, yet no divider shows because m1 is the user's.
        assertEquals(listOf("TimeStampDivider:" + time.formatDate(older.created), "m0:STANDALONE") +
            listOf(first, "m1:STANDALONE", "NewMessagesDivider:New messages", "m2:GROUP_TOP", "m3:GROUP_BOTTOM"),
            log(conversation(older, *messages), read).shape())
        // The user's own message after the last read is not new to them.
        assertEquals(listOf(first, "m1:STANDALONE"), log(conversation(messages[0]), now.minusMinutes(9)).shape())
        // clear drops the time handleConversation stored for c1.
        handler.clear("c1")
        assertNull(handler.getLastReadTime("c1"))
    }

    @Test
    fun dayAndTimeDividersMarkEarlierDaysAndPauses() {
        // The messages are yesterday, 20 minutes after that, and 30 minutes ago today. The second
        // follows a 20-minute pause and the third is on a new day, so all three get dividers and
        // none of them group.
        val times = listOf(now.minusDays(1), now.minusDays(1).plusMinutes(20), now.minusMinutes(30))
        val items = log(conversation(*times.mapIndexed { i, t -> message("m$i", agent, t) }.toTypedArray()))
        // Each message after a pause of 15 minutes or more, or on a day with no divider yet, gets one.
        assertEquals(times.flatMapIndexed { i, t -> listOf("TimeStampDivider:" + time.formatDate(t), "m$i:STANDALONE") }, items.shape())
        // A divider for the current year shows month and day; otherwise the year is added, which
        // happens for yesterday when the test runs on a year's first day.
        assertEquals(time.formatMonthDay(times[0]).takeIf { times[0].year == now.year } ?: time.formatMonthDayYear(times[0]),
            (items[0] as ConversationItem.DividerItem).text)
    }

    @Test
    fun messagesGroupBySenderStatusAndTime() {
        // a1 to a3 are a minute apart from one agent and group as top, middle and bottom. u2 comes
        // a minute after u1 from the same user but failed, so it stays apart. a4 comes 15 minutes
        // after u2.
        val items = log(conversation(
            message("a1", agent, now.minusMinutes(40)), message("a2", agent, now.minusMinutes(39)), message("a3", agent, now.minusMinutes(38)),
            message("u1", user, now.minusMinutes(37)),
            message("u2", user, now.minusMinutes(36), MessageStatus.Failed(MessageStatus.FailureReason.GENERIC)),
            message("a4", agent, now.minusMinutes(21)),
        )).filterIsInstance<ConversationItem.MessageItem>()
        assertEquals(listOf(MessageGroupPosition.GROUP_TOP, MessageGroupPosition.GROUP_MIDDLE, MessageGroupPosition.GROUP_BOTTOM,
            MessageGroupPosition.STANDALONE, MessageGroupPosition.STANDALONE, MessageGroupPosition.STANDALONE), items.map { it.position })
        // items[4] is u2: a generic failure labels its bubble with the retry text instead of a
        // time.
        assertEquals("Couldn't send. Tap to retry.", items[4].bubbleState!!.timestampLabel)
    }

    @Test
    fun readChecksFollowUnreadCountsAndTheScreenOnView() {
        // A non-zero unread count makes the conversation unread, and that alone makes
        // shouldShowDivider return true.
        assertTrue(ConversationReadChecker.isRead(conversation(unread = 0)))
        assertFalse(ConversationReadChecker.isRead(conversation(unread = 2)))
        assertTrue(NewMessagesDividerHandler().shouldShowDivider(listOf(conversation(unread = 2))))
        val tracker = VisibleScreenTracker()
        // While c1 is on screen no in-app notification is offered for it; once the screen is
        // hidden, the same conversation qualifies again.
        tracker.onScreenShown("c1")
        assertTrue(tracker.isConversationVisible("c1"))
        assertFalse(tracker.shouldShowInAppNotification("c1", listOf(conversation())))
        tracker.onScreenHidden()
        assertFalse(tracker.isScreenVisible())
        assertTrue(tracker.shouldShowInAppNotification("c1", listOf(conversation())))
    }
}
