/*
 * Tests how conversation field values and tags reach the backend stub. Each test starts the SDK
 * with Messaging.Instance.messaging, registers a listener that keeps only FieldValidationFailed
 * events, and creates a user. It then hands values to the conversation field manager or the kit.
 * Finally it reads the create request or the metadata that the stub recorded for a conversation.
 * The stub serves two field definitions, 1001 as text and 1002 as number, and every value is
 * checked against them.
 */
package validation

import client.Client
import conversation.action.Action
import core.Identity
import core.Messaging
import core.Outcome
import defaults.DefaultSettings
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lorlavex.api.DefaultLorlaVex
import lorlavex.api.Result
import messaging.events.MessagingEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.MessagingBackendStub
import ui.messaging.messaging

/**
 * Conversation fields and tags, from the SDK's start and the manager it keeps to the conversations the
 * backend stand-in receives.
 */
@RunWith(RobolectricTestRunner::class)
class ConversationFieldsTest {

    /**
     * The definitions are set when the test instance is built, before any start, so every SDK
     * start in these tests fetches these two.
     */
    private val backend = MessagingBackendStub().start().apply {
        fieldDefinitions = listOf(
            mapOf("id" to 1001, "type" to "text", "title" to "Order"),
            mapOf("id" to 1002, "type" to "number", "title" to "Seats"),
        )
    }
    private val events = mutableListOf<MessagingEvent>()

    @After
    fun stop() = backend.close()

    /** The started SDK's kit, with a user, and the events its listeners get from now on. */
    private suspend fun start(): DefaultLorlaVex {
        val client = Messaging.Instance.messaging(
            RuntimeEnvironment.getApplication(), Identity("channel-key"), DefaultSettings(settingsUrl = backend.settingsUrl)
        ) as Outcome.Success<Client>
        // Registered only after messaging returns, so events from before that point are not
        // captured. Only validation failures are kept.
        Messaging.Instance.addEventListener { if (it is MessagingEvent.FieldValidationFailed) events += it }
        return (client.value.lorlaVex as DefaultLorlaVex).apply { createUser(null) }
    }

    /**
     * A getter, so each access reads the component of the SDK as it was started in the current
     * test.
     */
    private val manager get() = Messaging.Instance.component.conversationFieldManager

    /**
     * Creates a conversation through the kit and returns what the stub stored under its id. A
     * non-success result fails the cast.
     */
    private suspend fun createConversation(kit: DefaultLorlaVex): MessagingBackendStub.Conversation =
        backend.conversation((kit.createConversation(null) as Result.Success).value.id)

    /**
     * Bounds each test body to 30 seconds.
     */
    private fun run(block: suspend () -> Unit) = runBlocking { withTimeout(30_000) { block() } }

    @Test
    fun reportsTheInvalidFieldsAndSubmitsOnlyTheValidOne() = run {
        val kit = start()
        // "two" is not a number for 1002, and 9999 has no definition. Both come back in one event,
        // and only 1001 reaches the next conversation's optionFields.
        manager.handleConversationFields(mapOf("1001" to "A-17", "1002" to "two", "9999" to "x"))

        val errors = (events.single() as MessagingEvent.FieldValidationFailed).errors
        assertEquals(listOf("1002", "9999"), errors.map { (it as ConversationFieldError.Invalid).fieldId })
        assertEquals(mapOf("1001" to "A-17"), createConversation(kit).createRequest["optionFields"])
    }

    @Test
    fun fieldsForAnOpenConversationUpdateThatConversationOnly() = run {
        val kit = start()
        val open = createConversation(kit)
        val other = createConversation(kit)
        // Updating by id writes only that conversation's metadata. No fields are left pending, so
        // a conversation created later gets an empty optionFields.
        kit.updateConversationFields(mapOf("1001" to "A-17"), open.id)

        assertEquals(mapOf("1001" to "A-17"), open.metadata)
        assertNull(other.metadata)
        assertEquals(emptyMap<String, Any>(), createConversation(kit).createRequest["optionFields"])
    }

    @Test
    fun sendsTheTagsWithTheNextConversation() = run {
        val kit = start()
        kit.conversationClient.dispatch(Action.AddConversationTags(listOf("vip", "returning")))
        // 3 passes the number check, so no event is raised. The tags dispatched just before travel
        // in optionFields under "tags", and the stub reads the number back as 3.0.
        manager.handleConversationFields(mapOf("1002" to 3))

        assertEquals(emptyList<MessagingEvent>(), events)
        assertEquals(mapOf("1002" to 3.0, "tags" to listOf("vip", "returning")), createConversation(kit).createRequest["optionFields"])
    }

    @Test
    fun reportsFieldDefinitionsThatFailToLoad() = run {
        // The definitions request fails with 503, so the values cannot be checked and a single
        // FetchFailed error is reported.
        backend.fieldsErrorCode = 503
        val kit = start()
        manager.handleConversationFields(mapOf("1001" to "A-17"))

        val error = (events.single() as MessagingEvent.FieldValidationFailed).errors.single()
        assertEquals(true, error is ConversationFieldError.FetchFailed)
        // Only Invalid errors drop a field, so the unchecked field still goes.
        assertEquals(mapOf("1001" to "A-17"), createConversation(kit).createRequest["optionFields"])
    }
}
