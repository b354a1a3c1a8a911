/*
 * Runs a form message from end to end. The backend stub is started, a kit is created against its
 * URLs, a user and a conversation are made, the business side posts content, and the last
 * message's content is read back from the kit. showForm hands the parsed form fields to
 * FormViews.show, whose completion callback appends to completed, so the tests can check that
 * nothing is submitted before the last valid answer. The last test renders a form response with
 * FormResponseView instead of the stepping form.
 */
package app.form

import android.app.Activity
import android.graphics.Color
import app.conversation.FormStateFactory
import app.form.FormViews.counter
import app.form.FormViews.findViewWithText
import app.form.FormViews.inputs
import app.form.FormViews.next
import app.form.FormViews.texts
import kotlinx.coroutines.runBlocking
import lorlavex.api.LorlaVex
import lorlavex.api.LorlaVexConfig
import lorlavex.api.LorlaVexFactory
import lorlavex.api.Result
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.conversation.model.App
import sdk.conversation.model.AppSettings
import sdk.conversation.model.Config
import sdk.conversation.model.Integration
import stubs.backend.MessagingBackendStub
import zendesk.conversationkit.android.model.Field
import zendesk.conversationkit.android.model.MessageContent

/**
 * Forms: a form message sent by the business side through the backend stand-in reaches the
 * kit, and its fields are shown by the form view as the conversation screen renders them.
 */
@RunWith(RobolectricTestRunner::class)
class FormTest {

    /**
     * JUnit makes a new instance for each test, so each test starts its own stub, and the After
     * method closes it.
     */
    private val backend = MessagingBackendStub().start()
    /**
     * setup takes the activity through its start lifecycle, so show can set a content view on it
     * straight away.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Each submission appends its field list, so the tests expect this to be empty or to hold
     * exactly one list.
     */
    private val completed = mutableListOf<List<Field>>()

    @After
    fun stop() = backend.close()

    /** The kit's conversation after the business side has posted [content] in it. */
    private fun messageFromBusiness(content: Map<String, Any?>): MessageContent = runBlocking {
        // The config points the kit at the stub's base URL, app id and integration id, so every
        // kit call in this test goes to that stub.
        val config = Config(App(backend.appId), backend.baseUrl, "1.0.0", AppSettings(true), Integration(backend.integrationId, true, true))
        val kit: LorlaVex = LorlaVexFactory.create(RuntimeEnvironment.getApplication())
            .create(LorlaVexConfig.createBuilder(backend.integrationId).build(), config)
        // The Success casts throw ClassCastException if the kit returns any other result, which
        // fails the test at that step.
        val id = backend.addConversation((kit.createUser(null) as Result.Success).value.id)
        // The post happens before getConversation, so the message just posted is the last one in
        // the returned list.
        backend.postBusinessMessage(id, content)
        (kit.getConversation(id) as Result.Success).value.messages.last().content
    }

    /**
     * The cast fails unless the kit parsed formContent into a Form message.
     */
    private fun showForm() =
        FormViews.show(activity, (messageFromBusiness(FormViews.formContent) as MessageContent.Form).fields, "form-1", onCompleted = { completed += it })

    @Test
    fun showsTheFirstFieldAndTheCounter() {
        val form = showForm()
        // formContent has three fields, so the counter starts at 1 of 3.
        assertEquals("1 of 3", form.counter())
        // Only the first field's label is shown, and texts leaves out the input itself.
        assertEquals(listOf("1 of 3", "Your name", "Next"), texts(form))
        assertEquals(1, form.inputs().size)
    }

    @Test
    fun refusesEmptyAndBadlyFormedAnswersAndStaysOnTheField() {
        val form = showForm()
        // Pressing Next with an empty input adds the required message and keeps the form on field
        // one.
        form.next()
        assertEquals(listOf("1 of 3", "Your name", "This field is required", "Next"), texts(form))
        form.inputs()[0].setText("Ann")
        form.next()
        // After a valid first answer the second field is added below it, so inputs() now has two
        // entries and index 1 is the email input.
        form.inputs()[1].setText("ann@")
        form.next()
        // The badly formed address keeps the counter at 2, with the first field still on screen.
        assertEquals("2 of 3", form.counter())
        assertTrue(texts(form).contains("Enter a valid email address"))
        assertEquals(2, form.inputs().size)
        assertTrue(completed.isEmpty())
    }

    @Test
    fun validAnswersMoveOnAndTheLastSubmitsThemToTheCallback() {
        val form = showForm()
        form.inputs()[0].setText("Ann")
        form.next()
        form.inputs()[1].setText("ann@example.com")
        form.next()
        assertEquals("3 of 3", form.counter())
        // On the last step the button reads Send instead of Next, and both option labels are
        // visible.
        assertTrue(texts(form).containsAll(listOf("Plan", "Basic", "Pro", "Send")))
        form.findViewWithText("Pro").performClick()
        // The choice is applied through posted work, so the looper must run before the input shows
        // the chosen label.
        FormViews.idle()
        assertEquals("Pro", form.inputs()[2].text.toString())
        form.next()
        // Destructuring follows field order, and single() also proves the form was submitted
        // exactly once.
        val (name, email, plan) = completed.single()
        assertEquals("Ann", (name as Field.Text).text)
        assertEquals("ann@example.com", (email as Field.Email).email)
        // The submitted select carries the option's name, pro, not its label.
        assertEquals(listOf("pro"), (plan as Field.Select).select.map { it.name })
    }

    @Test
    fun aFormResponseShowsEachLabelAndAnswer() {
        val answered = listOf(
            mapOf("id" to "f1", "name" to "name", "label" to "Your name", "type" to "text", "text" to "Ann"),
            mapOf("id" to "f3", "name" to "plan", "label" to "Plan", "type" to "select",
                "options" to listOf(mapOf("name" to "pro", "label" to "Pro")), "select" to listOf(mapOf("name" to "pro", "label" to "Pro"))),
        )
        // The response quotes an earlier message id and lists only the answered fields, skipping
        // the email field.
        val response = messageFromBusiness(mapOf("type" to "formResponse", "quotedMessageId" to "m1", "fields" to answered))
        val view = FormResponseView(activity)
        view.render(FormStateFactory.createFieldsUpdater((response as MessageContent.FormResponse).fields, Color.GRAY, Color.WHITE, Color.BLACK))
        // Each field shows its label followed by its answer, in field order.
        assertEquals(listOf("Your name", "Ann", "Plan", "Pro"), texts(view))
    }
}
