/*
 * Drives ConversationScreenViewModel end to end against a local backend. start() launches the SDK
 * with the backend's settings URL; tests create a user and a conversation through the kit, open a
 * bare ComponentActivity and build the view model for it. Each state the view model emits is
 * collected into states, so await checks whether a condition ever held, not just the latest state.
 * idle pumps the main looper and sleeps until a condition holds or 20 seconds pass. stop cancels
 * the collector, restores night mode and closes the backend.
 */
package app.conversation

import analytics.PageView
import analytics.PageViewTracker
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatDelegate
import app.common.ConversationItem
import app.common.LogEntryType
import app.common.MessageDirection
import app.common.MessageGroupPosition
import app.common.UserState
import events.AnalyticsEventType
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lorlavex.api.ConnectionStatus
import lorlavex.api.LorlaVex
import lorlavex.api.Result
import nativemessaging.NativeMessagingFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sdk.conversation.model.ActivityData
import settings.UserColors
import storage.MessagingStorage
import storage.StorageFactory
import storage.StorageStrategy
import stubs.backend.MessagingBackendStub
import ui.messaging.createMessagingTheme
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageAction
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageStatus

/**
 * The conversation screen: a kit from the SDK's start against the backend stand-in, the view model
 * built by ConversationScreenViewModelFactory as the screens' graph builds it.
 */
@RunWith(RobolectricTestRunner::class)
class ConversationScreenTest {

    /**
     * Started when the test instance is created, before start() reads its settingsUrl.
     */
    private val backend = MessagingBackendStub().start()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Unconfined records each emission in the emitting thread as it happens, without waiting for
     * the looper that idle pumps.
     */
    private val watch = CoroutineScope(Dispatchers.Unconfined)
    /**
     * Copy-on-write, so await can iterate over it while the collector appends.
     */
    private val states = CopyOnWriteArrayList<ConversationScreenState>()
    private lateinit var params: NativeMessagingFactory.Params
    private lateinit var vm: ConversationScreenViewModel
    private lateinit var storage: MessagingStorage
    private lateinit var screen: ActivityController<ComponentActivity>
    /**
     * Valid only after start(); before that, params is unset and reading it throws.
     */
    private val kit: LorlaVex get() = params.lorlaVex

    @After
    fun stop() {
        watch.cancel()
        // takesLightAndDarkColoursFromSettingsAndUserColours sets night mode process-wide, so it
        // is reset here for later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        backend.close()
    }

    private fun start() {
        params = startKeepingScreensParams(context, backend.settingsUrl)
    }

    /**
     * The cast throws on a failure result, so a failed request fails the test at once; withTimeout
     * limits each request to 30 seconds.
     */
    private fun <T> call(block: suspend LorlaVex.() -> Result<T>): T =
        runBlocking { withTimeout(30_000) { (kit.block() as Result.Success).value } }

    /** A conversation of a new user, once the kit's realtime channel is up. */
    private fun conversationId(): String = start().let {
        call { createUser(null) }
        // The id is returned only once the kit reports CONNECTED_REALTIME, so tests that expect
        // live updates don't start before the channel is up.
        call { createConversation(null) }.id.also { idle("connected") { kit.connectionStatus == ConnectionStatus.CONNECTED_REALTIME } }
    }

    private fun idle(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            // On timeout the error names the condition and, once a view model exists, its latest
            // state.
            if (System.currentTimeMillis() > end) throw AssertionError("Never $what; last state: ${if (::vm.isInitialized) vm.stateFlow.value else null}")
            // Running the main looper's queued tasks lets main-thread work progress; the short
            // sleep gives background threads time between checks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun open(conversationId: String?, args: Bundle? = null) {
        // setup() takes the activity through create, start and resume to visible.
        screen = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = screen.get()
        // A fresh MessagingStorage over the "conversation-screen" store, kept so tests can read
        // what the view model persists.
        storage = MessagingStorage(Dispatchers.IO, StorageFactory.create("conversation-screen", activity, StorageStrategy.Default))
        vm = conversationViewModel(activity, params, storage, conversationId, args)
        watch.launch { vm.stateFlow.collect { states += it } }
    }

    /** Waits until a state so far passes check; returns the state then current. */
    private fun await(what: String, check: (ConversationScreenState) -> Boolean): ConversationScreenState {
        // Every recorded state is checked, so a short-lived state such as Sending… still counts
        // after it has been replaced.
        idle(what) { states.any(check) }
        // The returned state can be later than the one that passed the check.
        return vm.stateFlow.value
    }

    private val ConversationScreenState.bubbles get() = messageLog.filterIsInstance<ConversationItem.MessageItem>()

    private fun ConversationItem.MessageItem.text() = (message.content as? MessageContent.Text)?.text

    private fun ConversationScreenState.bubble(text: String) = bubbles.firstOrNull { it.text() == text }

    @Test
    fun opensAConversationWithMessagesFromBothSides() {
        val id = conversationId()
        runBlocking {
            kit.sendMessage(Message.create(MessageContent.Text("Hi")), id)
            kit.sendMessage(Message.create(MessageContent.Text("Anyone there?")), id)
            kit.sendActivityData(id, ActivityData.CONVERSATION_READ)
        }
        // The read is recorded before the business replies, so both replies come after it and
        // count as new.
        idle("took the read") { call { getConversation(id) }.businessReadEvents?.lastReadTimestamp != null }
        backend.postBusinessReply(id, "Hello!")
        backend.postBusinessReply(id, "How can I help?")
        idle("took the replies") { call { getConversation(id) }.messages.size == 4 }
        open(id)
        // Loaded: while it loads, the log is built before the last read time is taken in, so it has no divider yet.
        val state = await("showed the four messages") { it.status == RefreshStatus.SUCCESS && it.bubbles.size == 4 }
        assertEquals("Messaging stand-in", state.title)
        assertEquals("Replies within minutes", state.description)
        val log = state.messageLog
        assertEquals(LogEntryType.TimeStampDivider, (log.first() as ConversationItem.DividerItem).type)
        // Index 3 follows the time divider and the user's two messages; the divider's id is taken
        // from the item itself because it isn't known beforehand.
        assertEquals(ConversationItem.DividerItem(log[3].let { (it as ConversationItem.DividerItem).id }, "New messages",
            LogEntryType.NewMessagesDivider), log[3])
        val bubbles = state.bubbles
        assertEquals(listOf("Hi", "Anyone there?", "Hello!", "How can I help?"), bubbles.map { it.text() })
        assertEquals(listOf(MessageDirection.OUTBOUND, MessageDirection.OUTBOUND, MessageDirection.INBOUND, MessageDirection.INBOUND),
            bubbles.map { it.direction })
        assertEquals(listOf(MessageGroupPosition.GROUP_TOP, MessageGroupPosition.GROUP_BOTTOM, MessageGroupPosition.GROUP_TOP,
            MessageGroupPosition.GROUP_BOTTOM), bubbles.map { it.position })
        // The reply was created moments earlier, so its label reads Just now.
        assertEquals("Just now", bubbles.last().bubbleState!!.timestampLabel)
    }

    @Test
    fun sendsTwoTextsAndClearsTheComposerText() {
        val id = conversationId()
        open(id)
        await("loaded") { it.status == RefreshStatus.SUCCESS }
        vm.dispatchAction(ConversationAction.PersistComposerText(id, "Hello"))
        // The composer text is stored asynchronously, so the test waits until storage returns it
        // before sending.
        await("kept the composer text") { runBlocking { storage.getPersistence(id).composerText } == "Hello" }
        vm.dispatchAction(ConversationAction.SendTextMessage("Hello", conversationId = id))
        // The second is sent once the first shows: sent together, either may reach the kit first.
        await("showed the first sending") { it.bubble("Hello")?.bubbleState?.timestampLabel == "Sending…" }
        vm.dispatchAction(ConversationAction.SendTextMessage("Again", conversationId = id))
        await("sent both") { s -> listOf("Hello", "Again").all { s.bubble(it)?.status is MessageStatus.Sent } }
        // Sending the text clears the stored composer text for that conversation.
        assertEquals("", runBlocking { storage.getPersistence(id).composerText })
    }

    @Test
    fun showsATooLargeTextAsFailedAndResendsIt() {
        val id = conversationId()
        // 5000 characters are more than the backend accepts at first, so the send fails with
        // CONTENT_TOO_LARGE; raising maxMessageBytes to 100,000 then lets the resend through.
        val text = "x".repeat(5000)
        open(id)
        await("loaded") { it.status == RefreshStatus.SUCCESS }
        vm.dispatchAction(ConversationAction.SendTextMessage(text, conversationId = id))
        val failed = await("failed") { it.bubble(text)?.status is MessageStatus.Failed }.bubble(text)!!
        assertEquals(MessageStatus.Failed(MessageStatus.FailureReason.CONTENT_TOO_LARGE), failed.status)
        assertEquals("Too large to send (limit 50 MB)", failed.bubbleState!!.timestampLabel)
        backend.maxMessageBytes = 100_000
        vm.dispatchAction(ConversationAction.ResendFailedMessage(failed, id))
        await("resent") { it.bubble(text)?.status is MessageStatus.Sent }
    }

    @Test
    fun loadsOlderMessages() {
        start()
        val user = call { createUser(null) }
        // History the kit has not seen: it fetches the conversation, a page at a time.
        val id = backend.addConversation(user.id, push = false)
        (1..5).forEach { backend.postBusinessMessage(id, mapOf("type" to "text", "text" to "Reply $it"), push = false) }
        // With pages of two, the first page holds the newest two replies, and loading before the
        // oldest shown timestamp brings the next two; Reply 1 is never loaded.
        backend.messagesPageSize = 2
        open(id)
        val first = await("showed a page") { it.bubbles.isNotEmpty() }
        assertEquals(listOf("Reply 4", "Reply 5"), first.bubbles.map { it.text() })
        vm.dispatchAction(ConversationAction.LoadMoreMessages(id, first.bubbles.first().message.timestamp))
        await("loaded the older page") { it.bubbles.map { b -> b.text() } == listOf("Reply 2", "Reply 3", "Reply 4", "Reply 5") }
    }

    @Test
    fun showsAPostbackLoadingThenDoneAndAFailingOnesError() {
        val id = conversationId()
        backend.postBusinessMessage(id, mapOf("type" to "text", "text" to "Pick one",
            "actions" to listOf(mapOf("id" to "buy", "type" to "postback", "text" to "Buy", "payload" to "BUY"))))
        idle("took the message") { call { getConversation(id) }.messages.isNotEmpty() }
        open(id)
        await("showed the postback") { it.status == RefreshStatus.SUCCESS && it.bubble("Pick one") != null }
        vm.dispatchAction(ConversationAction.SendPostbackMessage(id, "buy", "Buy"))
        // The loading state must appear both in the status map and on the message's postback
        // action itself.
        await("sent it") { s -> s.mapOfDisplayedPostbackStatuses["buy"] == PostbackStatus.LOADING &&
            (s.bubble("Pick one")!!.message.content as MessageContent.Text).actions!!.all { (it as MessageAction.Postback).isLoading } }
        // Success leaves the map empty and no banner, and the backend has recorded exactly one
        // postback.
        await("done") { it.mapOfDisplayedPostbackStatuses.isEmpty() && !it.showPostbackErrorBanner && backend.conversation(id).postbacks.size == 1 }
        // From here on, the backend answers postbacks with HTTP 500.
        backend.postbackErrorCode = 500
        vm.dispatchAction(ConversationAction.SendPostbackMessage(id, "buy", "Buy"))
        // The banner text is the postback's label, and the failed id is dropped from the map.
        val failed = await("showed the error") { it.showPostbackErrorBanner }
        assertEquals("Buy", failed.postbackErrorText)
        assertTrue(failed.mapOfDisplayedPostbackStatuses.isEmpty())
    }

    @Test
    fun showsABusinessMessageAndTypingFromTheRealtimeChannel() {
        val id = conversationId()
        open(id)
        await("loaded") { it.status == RefreshStatus.SUCCESS }
        backend.postBusinessReply(id, "Live reply")
        // The reply is posted after loading, so it reaches the screen as a live update.
        await("showed the reply") { it.bubble("Live reply")?.direction == MessageDirection.INBOUND }
        val avatar = backend.baseUrl + "avatar.png"
        backend.postBusinessTyping(id, avatarUrl = avatar)
        // typingUser carries the avatar URL sent with the typing event, and a TypingItem with that
        // URL ends the log.
        val typing = await("showed typing") { it.typingUser == UserState.User(avatar) }
        assertEquals(ConversationItem.TypingItem(avatar), typing.messageLog.last())
    }

    @Test
    fun aClosedScreenLeavesNoWorkInTheSdkScope() {
        open(conversationId())
        await("loaded") { it.status == RefreshStatus.SUCCESS }
        // The activity is taken down to destroyed; after that, the SDK scope's job must have no
        // child coroutines left.
        screen.pause().stop().destroy()
        idle("ended its collectors") { params.scope.coroutineContext[Job]!!.children.none() }
    }

    @Test
    fun retryLoadsAConversationThatFailedToLoad() {
        start()
        call { createUser(null) }
        // With conversationLimit 0 the load fails; setting it back to null before RetryConnection
        // lets the retry succeed.
        backend.conversationLimit = 0
        open(null)
        await("failed") { it.status == RefreshStatus.FAILED }
        backend.conversationLimit = null
        vm.dispatchAction(ConversationAction.RetryConnection)
        await("loaded") { it.status == RefreshStatus.SUCCESS && it.conversation != null }
    }

    @Test
    fun showsTheConnectionStatus() {
        open(conversationId())
        await("loaded") { it.status == RefreshStatus.SUCCESS }
        // Dropping the realtime connection from the backend must show as DISCONNECTED;
        // RetryConnection must bring it back to CONNECTED_REALTIME.
        backend.dropRealtime()
        await("showed the lost connection") { it.connectionStatus == ConnectionStatus.DISCONNECTED }
        vm.dispatchAction(ConversationAction.RetryConnection)
        await("showed the connection back") { it.connectionStatus == ConnectionStatus.CONNECTED_REALTIME }
    }

    @Test
    fun tracksTheReplyToAProactiveMessage() {
        val id = conversationId()
        // NOTIFICATION_ID 42 becomes the id of both tracked page views: opening the conversation
        // and the reply that follows.
        open(id, Bundle().apply { putInt("NOTIFICATION_ID", 42) })
        await("loaded") { it.status == RefreshStatus.SUCCESS }
        backend.postBusinessReply(id, "About that offer")
        await("showed the reply") { it.bubble("About that offer") != null }
        val tracked = StorageFactory.create("pageviews", context, StorageStrategy.Default)
            .get(PageViewTracker.KEY, Array<PageView>::class.java)!!.toList()
        assertEquals(listOf(PageView(42, AnalyticsEventType.CONVERSATION_OPENED), PageView(42, AnalyticsEventType.REPLIED_TO)), tracked)
    }

    @Test
    fun takesLightAndDarkColoursFromSettingsAndUserColours() {
        start()
        val light = UserColors(accentColor = Color.RED)
        val dark = UserColors(backgroundColor = Color.BLACK)
        // Outside night mode, the expected primary and text colours come from the messaging
        // settings, and the accent comes from the light UserColors.
        context.createMessagingTheme(false, params.messagingSettings, light, dark).run {
            assertEquals(listOf(Color.parseColor("#0B5394"), Color.parseColor("#1B1B1B"), Color.RED),
                listOf(getPrimaryColor(), getTextColor(), getAccentColor()))
        }
        // In night mode the accent and primary come from the settings and the background from the
        // dark UserColors; the light colours' red accent no longer appears.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        context.createMessagingTheme(true, params.messagingSettings, light, dark).run {
            assertEquals(listOf(Color.parseColor("#9FC5E8"), Color.parseColor("#B6D7A8"), Color.BLACK),
                listOf(getPrimaryColor(), getAccentColor(), getBackgroundColor()))
        }
    }
}
