/*
 * Tests DefaultRealtimeChannel over a real socket to MessagingBackendStub. Every action the
 * channel reports is placed on an unbounded channel, which the tests receive from in order. The
 * channel under test uses session token session-1 for user u-1 on an IO scope. connected()
 * registers that user with the matching token in the stub, connects, and consumes the first status
 * action. The tests push raw event maps to the user and check which actions come out and in what
 * order; they also cover fetchMessage and status reporting. Teardown disconnects the channel,
 * cancels its scope, then closes the stub.
 */
package messaging.realtime

import conversation.action.Action
import conversation.action.DefaultTransportFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lorlavex.api.ConnectionStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.conversation.model.ActivityData
import stubs.backend.MessagingBackendStub
import url.UrlBuilder
import zendesk.conversationkit.android.model.Authentication
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.RealtimeSettings
import zendesk.conversationkit.android.model.UserMerge

/**
 * The rules of the realtime channel, over a real socket to the backend stand-in. Robolectric runs
 * it only so that android.os.Build is never initialised outside its sandbox in the tests' JVM.
 */
@RunWith(RobolectricTestRunner::class)
class DefaultRealtimeChannelTest {

    private val backend = MessagingBackendStub().start()
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * UNLIMITED lets the callback's send go through without suspending, however many actions pile
     * up before a test receives them.
     */
    private val actions = Channel<Action>(Channel.UNLIMITED)
    private val userId = "u-1"

    private val channel = DefaultRealtimeChannel(
        UrlBuilder(backend.baseUrl).build(),
        RealtimeSettings(true, backend.baseUrl, backend.appId, userId),
        Authentication.SessionToken("session-1"),
        DefaultTransportFactory(),
        scope
    ) { actions.send(it) }

    @After
    fun stop() {
        channel.disconnect()
        scope.cancel()
        backend.close()
    }

    private fun run(block: suspend () -> Unit) = runBlocking { withTimeout(10_000) { block() } }

    private suspend fun connected() {
        // The user is stored with the same session token the channel presents, so the subscription
        // is accepted.
        backend.users[userId] = MessagingBackendStub.User(userId, null, "session-1")
        channel.connect()
        // CONNECTED_REALTIME must be the first action received, so later receives start with the
        // pushed events.
        assertEquals(Action.RealtimeConnectionStatusUpdate(ConnectionStatus.CONNECTED_REALTIME), actions.receive())
    }

    /**
     * Every event built here names conversation c-1; the extra fields are added on top of that.
     */
    private fun event(type: String, vararg fields: Pair<String, Any?>) =
        mapOf("type" to type, "conversation" to mapOf("id" to "c-1")) + fields

    private fun message(id: String) = mapOf(
        "id" to id, "received" to 1_700_000_000.0, "authorId" to "business", "authorType" to "business",
        "type" to "text", "text" to "hi"
    )

    private fun activity(type: String, authorType: String) =
        event("activity", "activity" to mapOf("type" to type, "authorType" to authorType, "authorId" to "a-1"))

    @Test
    fun eachKnownEventBecomesItsAction() = run {
        connected()
        backend.push(userId, event("message", "message" to message("m-1")))
        backend.push(userId, activity("typing:start", "business"))
        backend.push(userId, activity("conversation:read", "user"))
        backend.push(userId, event("conversation:added"))
        backend.push(userId, event("conversation:removed"))
        backend.push(userId, mapOf("type" to "user:merge", "userMerge" to mapOf("reason" to "login", "user" to mapOf("appUserId" to "u-2"))))
        // Six pushes produce six actions in push order, and the user's read activity keeps its
        // USER author type.
        assertEquals("m-1", (actions.receive() as Action.MessageReceived).message.id)
        assertEquals(ActivityData.TYPING_START, (actions.receive() as Action.ActivityEventReceived).activityEvent.activity)
        assertEquals(AuthorType.USER, (actions.receive() as Action.ActivityEventReceived).activityEvent.authorType)
        assertEquals(Action.ConversationAdded("c-1"), actions.receive())
        assertEquals(Action.ConversationRemoved("c-1"), actions.receive())
        assertEquals(Action.UserMergeReceived(UserMerge("u-2", null, "login")), actions.receive())
    }

    @Test
    fun unknownIncompleteAndOwnTypingEventsAreIgnored() = run {
        connected()
        // Only the last of the six pushes is kept. The others are an unknown type, the user's own
        // typing, an unknown activity, an event without a conversation and a message missing its
        // fields. Because events arrive in order, receiving the last one's action first and then
        // nothing else shows the earlier five produced no action.
        backend.push(userId, event("conversation:renamed"))
        backend.push(userId, activity("typing:start", "user"))
        backend.push(userId, activity("dancing", "business"))
        backend.push(userId, mapOf("type" to "conversation:added"))
        backend.push(userId, event("message", "message" to mapOf("id" to "m-0")))
        backend.push(userId, event("conversation:added"))
        assertEquals(Action.ConversationAdded("c-1"), actions.receive())
        assertEquals(null, actions.tryReceive().getOrNull())
    }

    @Test
    fun fetchMessageReturnsAMessageThatHasAlreadyArrived() = run {
        connected()
        backend.push(userId, event("message", "message" to message("m-1")))
        // Consuming the MessageReceived action ensures m-1 has arrived before the fetch.
        actions.receive()
        assertEquals("m-1", channel.fetchMessage("m-1").id)
    }

    @Test
    fun fetchMessageWaitsForAMessageThatArrivesLater() = run {
        connected()
        // Started before any push; the arrival of m-1 does not complete it, only m-2 does.
        val fetched = scope.async { channel.fetchMessage("m-2") }
        backend.push(userId, event("message", "message" to message("m-1")))
        backend.push(userId, event("message", "message" to message("m-2")))
        assertEquals("m-2", fetched.await().id)
    }

    @Test
    fun aRefusedSubscriptionAndADisconnectAreReportedAsDisconnected() = run {
        backend.credentialsRefused = true
        backend.users[userId] = MessagingBackendStub.User(userId, null, "session-1")
        channel.connect()
        // With credentials refused, the subscription fails and DISCONNECTED is reported.
        assertEquals(Action.RealtimeConnectionStatusUpdate(ConnectionStatus.DISCONNECTED), actions.receive())
        backend.credentialsRefused = false
        // The same channel connects once credentials are accepted again, and its disconnect
        // reports DISCONNECTED once more.
        connected()
        channel.disconnect()
        assertEquals(Action.RealtimeConnectionStatusUpdate(ConnectionStatus.DISCONNECTED), actions.receive())
    }

    @Test
    fun theSocketUrlIsTheWebSocketFormOfTheBaseUrlWithTheFayePath() {
        // https becomes wss and /faye is appended after the trailing slash, while a ws URL that
        // already ends in /faye is kept as given.
        assertEquals("wss://rt.example.test/faye", UrlBuilder("https://rt.example.test/").build())
        assertEquals("ws://127.0.0.1:8080/faye", UrlBuilder("ws://127.0.0.1:8080/faye").build())
    }
}
