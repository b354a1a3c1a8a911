/*
 * Runs a DefaultLorlaVex from LorlaVexFactory against MessagingBackendStub and waits for events
 * that show what its realtime channel and connection tracking deliver. connectedKit creates a user
 * and a conversation, then waits for CONNECTED_REALTIME. awaitEvent polls the shared event list
 * and drops everything up to each match, so each later wait sees only newer events. The tests
 * cover a reply and typing pushed by the business, a file upload, a dropped channel with a manual
 * retry, and the device's network callbacks.
 */
package messaging.realtime

import android.net.ConnectivityManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lorlavex.api.ConnectionStatus
import lorlavex.api.DefaultLorlaVex
import lorlavex.api.LorlaVexConfig
import lorlavex.api.LorlaVexEvent
import lorlavex.api.LorlaVexFactory
import lorlavex.api.Result
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import sdk.conversation.model.ActivityData
import sdk.conversation.model.App
import sdk.conversation.model.AppSettings
import sdk.conversation.model.Config
import sdk.conversation.model.Integration
import stubs.backend.MessagingBackendStub
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageStatus
import java.io.File

/**
 * The realtime channel, run from LorlaVexFactory against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RealtimeKitTest {

    private val backend = MessagingBackendStub().start()
    private val events = mutableListOf<LorlaVexEvent>()

    @After
    fun stop() = backend.close()

    private fun run(block: suspend () -> Unit) = runBlocking { withTimeout(30_000) { block() } }

    /** A kit with a user and a conversation, once its realtime channel is subscribed. */
    private suspend fun connectedKit(): Pair<DefaultLorlaVex, String> {
        val config = Config(
            App(backend.appId), backend.baseUrl, "1.0.0", AppSettings(true), Integration(backend.integrationId, true, true)
        )
        val kit = LorlaVexFactory.create(RuntimeEnvironment.getApplication())
            .create(LorlaVexConfig.createBuilder(backend.integrationId).build(), config) as DefaultLorlaVex
        kit.addEventListener { synchronized(events) { events += it } }
        kit.createUser(null)
        val conversation = (kit.createConversation(null) as Result.Success).value
        // The wait also clears every event up to the subscription, so each test starts from a
        // clean list.
        awaitEvent<LorlaVexEvent> { it == LorlaVexEvent.ConnectionStatusChanged(ConnectionStatus.CONNECTED_REALTIME) }
        return kit to conversation.id
    }

    /** Waits for the first event that matches, and drops it and the events before it. */
    private suspend fun <T : LorlaVexEvent> awaitEvent(predicate: (LorlaVexEvent) -> Boolean): T {
        while (true) {
            synchronized(events) {
                // Polls every 20 ms and releases the lock between polls so the listener can keep
                // appending.
                val index = events.indexOfFirst(predicate)
                if (index >= 0) {
                    @Suppress("UNCHECKED_CAST")
                    return (events[index] as T).also { events.subList(0, index + 1).clear() }
                }
            }
            delay(20)
        }
    }

    @Test
    fun aBusinessReplyArrivesAsMessageReceived() = run {
        val (_, conversationId) = connectedKit()
        backend.postBusinessReply(conversationId, "Hello from the business")
        val received = awaitEvent<LorlaVexEvent.MessageReceived> { it is LorlaVexEvent.MessageReceived }
        assertEquals(conversationId, received.conversationId)
        assertEquals("Hello from the business", (received.message.content as MessageContent.Text).text)
        // The received message is also merged into the conversation, which shows up as a
        // ConversationUpdated that contains its id.
        awaitEvent<LorlaVexEvent.ConversationUpdated> {
            it is LorlaVexEvent.ConversationUpdated && it.conversation.messages.any { m -> m.id == received.message.id }
        }
    }

    @Test
    fun businessTypingArrivesAsAnActivity() = run {
        val (_, conversationId) = connectedKit()
        backend.postBusinessTyping(conversationId, avatarUrl = "https://example.test/agent.png")
        val activity = awaitEvent<LorlaVexEvent.ActivityEventReceived> { it is LorlaVexEvent.ActivityEventReceived }
            .activityEvent
        assertEquals(conversationId, activity.conversationId)
        assertEquals(ActivityData.TYPING_START, activity.activity)
        // The avatar URL given to the stub is carried through to the activity event.
        assertEquals("https://example.test/agent.png", activity.avatarUrl)
    }

    @Test
    fun anUploadedFileEndsAsASentMessageWithTheServersContent() = run {
        val (kit, conversationId) = connectedKit()
        val bytes = "a small file".toByteArray()
        val file = File(RuntimeEnvironment.getApplication().filesDir, "note.txt").apply { writeBytes(bytes) }
        // Refers to the file by its file URI, together with its name, size and MIME type.
        val message = Message.create(MessageContent.FileUpload(file.toURI().toString(), file.name, file.length(), "text/plain"))
        kit.sendMessage(message, conversationId)
        val sent = awaitEvent<LorlaVexEvent.MessageUpdated> {
            it is LorlaVexEvent.MessageUpdated && it.message.localId == message.id && it.message.status == MessageStatus.Sent()
        }.message
        val upload = backend.uploads.single()
        assertArrayEquals(bytes, upload.bytes)
        assertEquals(upload.messageId, sent.id)
        // The server's content replaces the upload: a file message whose URL is built from the
        // stub's base URL, the message id and the file name.
        assertEquals("${backend.baseUrl}files/${upload.messageId}/note.txt", (sent.content as MessageContent.File).mediaUrl)
        // No copy of the file is left under lorlavex_uploads in cacheDir once the send is done.
        assertFalse(File(RuntimeEnvironment.getApplication().cacheDir, "lorlavex_uploads/note.txt").exists())
    }

    @Test
    fun aDroppedChannelAndRetryConnectionAreSeenAsConnectionChanges() = run {
        val (kit, _) = connectedKit()
        // Dropping the stub's realtime side leads to DISCONNECTED; retryConnection subscribes
        // again, and connectionStatus then reads CONNECTED_REALTIME.
        backend.dropRealtime()
        awaitEvent<LorlaVexEvent> { it == LorlaVexEvent.ConnectionStatusChanged(ConnectionStatus.DISCONNECTED) }
        kit.retryConnection()
        awaitEvent<LorlaVexEvent> { it == LorlaVexEvent.ConnectionStatusChanged(ConnectionStatus.CONNECTED_REALTIME) }
        assertEquals(ConnectionStatus.CONNECTED_REALTIME, kit.connectionStatus)
    }

    @Test
    fun theDevicesNetworkStatusIsSeenAsConnectionChanges() = run {
        connectedKit()
        val connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // These are the callbacks the kit registered with the shadowed ConnectivityManager, and
        // they are called directly.
        val callbacks = shadowOf(connectivityManager).networkCallbacks
        val network = ShadowNetwork.newInstance(1)
        callbacks.forEach { it.onAvailable(network) }
        callbacks.forEach { it.onLost(network) }
        // Losing the network reports DISCONNECTED.
        awaitEvent<LorlaVexEvent> { it == LorlaVexEvent.ConnectionStatusChanged(ConnectionStatus.DISCONNECTED) }
        callbacks.forEach { it.onAvailable(network) }
        // The network's return reports CONNECTED, not CONNECTED_REALTIME.
        awaitEvent<LorlaVexEvent> { it == LorlaVexEvent.ConnectionStatusChanged(ConnectionStatus.CONNECTED) }
    }
}
