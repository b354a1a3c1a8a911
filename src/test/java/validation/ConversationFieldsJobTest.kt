package validation

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import conversation.action.Action
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lorlavex.api.DefaultLorlaVex
import lorlavex.api.LorlaVexConfig
import lorlavex.api.LorlaVexFactory
import lorlavex.api.Result
import messaging.events.MessagingEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import sdk.conversation.model.App
import sdk.conversation.model.AppSettings
import sdk.conversation.model.Config
import sdk.conversation.model.Integration
import stubs.backend.MessagingBackendStub

/**
 * Conversation fields and tags, from the host's call to the conversation the backend stand-in receives.
 */
@RunWith(RobolectricTestRunner::class)
class ConversationFieldsJobTest {

    private val backend = MessagingBackendStub().start().apply {
        fieldDefinitions = listOf(
            mapOf("id" to 1001, "type" to "text", "title" to "Order"),
            mapOf("id" to 1002, "type" to "number", "title" to "Seats"),
        )
    }
    private val events = mutableListOf<MessagingEvent>()

    @After
    fun stop() = backend.close()

    private suspend fun kit(): DefaultLorlaVex {
        val config = Config(App(backend.appId), backend.baseUrl, "1.0.0", AppSettings(true), Integration(backend.integrationId, true, true))
        return (LorlaVexFactory.create(RuntimeEnvironment.getApplication())
            .create(LorlaVexConfig.createBuilder(backend.integrationId).build(), config) as DefaultLorlaVex)
            .apply { createUser(null) }
    }

    private fun manager(kit: DefaultLorlaVex): ConversationFieldManager {
        val retrofit = Retrofit.Builder().baseUrl(backend.baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
        val validator = ConversationFieldValidator(ConversationFieldRules(), ConversationFieldRepository(retrofit))
        return ConversationFieldManager(validator, kit) { events += it }
    }

    /** What the conversation the kit creates next carries to the backend. */
    private suspend fun nextConversationFields(kit: DefaultLorlaVex): Any? {
        val conversation = (kit.createConversation(null) as Result.Success).value
        return backend.conversation(conversation.id).createRequest["optionFields"]
    }

    private fun run(block: suspend () -> Unit) = runBlocking { withTimeout(30_000) { block() } }

    @Test
    fun reportsTheInvalidFieldsAndSubmitsOnlyTheValidOne() = run {
        val kit = kit()
        manager(kit).handleConversationFields(mapOf("1001" to "A-17", "1002" to "two", "9999" to "x"))

        val errors = (events.single() as MessagingEvent.FieldValidationFailed).errors
        assertEquals(listOf("1002", "9999"), errors.map { (it as ConversationFieldError.Invalid).fieldId })
        assertEquals(mapOf("1001" to "A-17"), nextConversationFields(kit))
    }

    @Test
    fun sendsTheTagsWithTheNextConversation() = run {
        val kit = kit()
        kit.conversationClient.dispatch(Action.AddConversationTags(listOf("vip", "returning")))
        manager(kit).handleConversationFields(mapOf("1002" to 3))

        assertTrue(events.isEmpty())
        assertEquals(mapOf("1002" to 3.0, "tags" to listOf("vip", "returning")), nextConversationFields(kit))
    }

    @Test
    fun reportsFieldDefinitionsThatFailToLoad() = run {
        backend.fieldsErrorCode = 503
        val kit = kit()
        manager(kit).handleConversationFields(mapOf("1001" to "A-17"))

        val error = (events.single() as MessagingEvent.FieldValidationFailed).errors.single()
        assertTrue(error is ConversationFieldError.FetchFailed)
        // Only Invalid errors drop a field, so the unchecked field still goes.
        assertEquals(mapOf("1001" to "A-17"), nextConversationFields(kit))
    }
}
