/*
 * Starts messaging through Messaging.Instance.messaging with a channel key and settings read from
 * MessagingBackendStub, then checks the outcome. Each test gets a fresh stub, which is closed
 * afterwards. Each start blocks under a 30 second timeout, and the helpers unwrap the Outcome into
 * either a Client or the cause of a failure. The tests cover a start whose kit reaches the
 * backend, two settings failures, and refused credentials that surface to an event listener.
 */
package core

import android.os.Looper
import client.Client
import defaults.DefaultSettings
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lorlavex.api.Result
import messaging.events.MessagingEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import stubs.backend.MessagingBackendStub
import ui.messaging.messaging
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import zendesk.factory.ZendeskError

/**
 * The messaging start-up, run from the SDK's start as the host app calls it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MessagingStartTest {

    private val backend = MessagingBackendStub().start()

    @After
    fun stop() = backend.close()

    private fun start(): Outcome<Client, Throwable> = runBlocking {
        withTimeout(30_000) {
            Messaging.Instance.messaging(
                RuntimeEnvironment.getApplication(),
                Identity("channel-key"),
                DefaultSettings(settingsUrl = backend.settingsUrl),
            )
        }
    }

    /**
     * Unwraps two layers: the start's Outcome.Failure, then the Failure error whose cause carries
     * the underlying throwable. Any other shape throws a ClassCastException or a
     * NullPointerException, which fails the test.
     */
    private fun startFailure(): Throwable = ((start() as Outcome.Failure).error as ZendeskError.Failure).cause!!

    /**
     * A failed start becomes an AssertionError here rather than a null Client.
     */
    private fun started(): Client = (start() as? Outcome.Success)?.value ?: throw AssertionError("Expected a start")

    private fun <T> Result<T>.value(): T = (this as? Result.Success)?.value ?: throw AssertionError("Expected a success: $this")

    @Test
    fun startsAndItsKitCreatesAConversation() = runBlocking {
        val kit = started().lorlaVex
        val user = kit.createUser(null).value()
        val conversation = kit.createConversation(null).value()
        // The conversation the kit created is the only one the stub lists for the user, which
        // shows the started kit talks to this stub.
        assertEquals(listOf(conversation.id), backend.user(user.id).conversationIds)
    }

    @Test
    fun settingsWithoutIntegrationIdGiveMissingSettingsAndNoKit() {
        // Reads the component before and after the failed start, and runCatching turns an unset
        // component into null. The test therefore shows that a start whose settings lack an
        // integration id leaves the previous component in place.
        val before = runCatching { Messaging.Instance.component }.getOrNull()
        backend.settingsWithIntegrationId = false
        // assertSame means the cause is the MissingSettingsError object itself, not a wrapper
        // around it.
        assertSame(ZendeskError.MissingSettingsError, startFailure())
        assertSame(before, runCatching { Messaging.Instance.component }.getOrNull())
    }

    @Test
    fun settingsEndpointErrorGivesFailure() {
        backend.settingsErrorCode = 503
        assertEquals(503, (startFailure() as HttpException).code())
    }

    @Test
    fun refusedCredentialsReachAListenerAsAuthenticationFailed() = runBlocking {
        val events = mutableListOf<MessagingEvent>()
        Messaging.Instance.addEventListener { events += it }
        val kit = started().lorlaVex
        kit.createUser(null).value()
        val conversation = kit.createConversation(null).value()
        backend.credentialsRefused = true
        kit.sendMessage(Message.create(MessageContent.Text("Hello")), conversation.id)
        // Idles the main looper so that any listener calls posted to it have run before the event
        // list is read.
        shadowOf(Looper.getMainLooper()).idle()
        // single() demands exactly one event: the authentication failure from the refused send.
        // After it, the kit holds no user.
        val failed = events.single() as MessagingEvent.AuthenticationFailed
        assertEquals(401, (failed.error as HttpException).code())
        assertTrue(kit.user.value == null)
    }
}
