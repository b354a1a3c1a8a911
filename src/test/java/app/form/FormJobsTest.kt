package app.form

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.conversation.FormStateFactory
import app.formbutton.ButtonView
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
import org.robolectric.Shadows.shadowOf
import sdk.conversation.model.App
import sdk.conversation.model.AppSettings
import sdk.conversation.model.Config
import sdk.conversation.model.Integration
import stubs.backend.MessagingBackendStub
import ui.ViewIds
import zendesk.conversationkit.android.model.Field
import zendesk.conversationkit.android.model.MessageContent

/**
 * The form jobs: a form message sent by the business side through the backend stand-in reaches the
 * kit, and its fields are shown by the form view as the conversation screen renders them.
 */
@RunWith(RobolectricTestRunner::class)
class FormJobsTest {

    private val backend = MessagingBackendStub().start()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val completed = mutableListOf<List<Field>>()
    private val drafts = mutableMapOf<Int, String?>()

    @After
    fun stop() = backend.close()

    private val formFields = listOf(
        mapOf("id" to "f1", "name" to "name", "label" to "Your name", "type" to "text", "minSize" to 1, "maxSize" to 20),
        mapOf("id" to "f2", "name" to "email", "label" to "Email", "type" to "email"),
        mapOf("id" to "f3", "name" to "plan", "label" to "Plan", "type" to "select",
            "options" to listOf(mapOf("name" to "basic", "label" to "Basic"), mapOf("name" to "pro", "label" to "Pro"))),
    )

    /** The kit's conversation after the business side has posted [content] in it. */
    private fun messageFromBusiness(content: Map<String, Any?>): MessageContent = runBlocking {
        val config = Config(App(backend.appId), backend.baseUrl, "1.0.0", AppSettings(true), Integration(backend.integrationId, true, true))
        val kit: LorlaVex = LorlaVexFactory.create(RuntimeEnvironment.getApplication())
            .create(LorlaVexConfig.createBuilder(backend.integrationId).build(), config)
        val id = backend.addConversation((kit.createUser(null) as Result.Success).value.id)
        backend.postBusinessMessage(id, content)
        (kit.getConversation(id) as Result.Success).value.messages.last().content
    }

    private fun formFromBusiness() =
        (messageFromBusiness(mapOf("type" to "form", "fields" to formFields, "blockChatInput" to true)) as MessageContent.Form).fields

    private fun show(fields: List<Field>, stored: Map<Int, String?> = emptyMap()): FormView2<Field> {
        val displayed = mutableMapOf<String, FieldGroup>()
        if (stored.isNotEmpty()) displayed["form-1"] = FieldGroup("form-1", stored.mapValues { FieldEntry(it.key, it.value) })
        val view = FormView2<Field>(activity)
        activity.setContentView(view)
        view.render(FormStateFactory.createFormUpdater(
            fields, { completed += it }, {}, Color.BLUE, false, { entry, _ -> drafts[entry.id] = entry.value },
            displayed, "form-1", Color.WHITE, Color.RED, Color.BLUE, Color.GRAY, Color.BLACK, Color.WHITE, false,
        ))
        idle()
        return view
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is EditText -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun View.findViewWithText(text: String): View = arrayListOf<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()

    private fun FormView2<Field>.inputs() = findViewById<ViewGroup>(ViewIds.formFieldsContainer).let { container ->
        (0 until container.childCount).map { container.getChildAt(it).findViewById<EditText>(ViewIds.fieldInput) }
    }

    private fun FormView2<Field>.next() {
        findViewById<ButtonView>(ViewIds.submitButton).performClick()
        idle()
    }

    private fun FormView2<Field>.counter() = findViewById<TextView>(ViewIds.formFieldCounterLabel).text.toString()

    @Test
    fun showsTheFirstFieldAndTheCounter() {
        val form = show(formFromBusiness())
        assertEquals("1 of 3", form.counter())
        assertEquals(listOf("1 of 3", "Your name", "Next"), texts(form))
        assertEquals(1, form.inputs().size)
    }

    @Test
    fun refusesEmptyAndBadlyFormedAnswersAndStaysOnTheField() {
        val form = show(formFromBusiness())
        form.next()
        assertEquals(listOf("1 of 3", "Your name", "This field is required", "Next"), texts(form))
        form.inputs()[0].setText("Ann")
        form.next()
        form.inputs()[1].setText("ann@")
        form.next()
        assertEquals("2 of 3", form.counter())
        assertTrue(texts(form).contains("Enter a valid email address"))
        assertEquals(2, form.inputs().size)
        assertTrue(completed.isEmpty())
    }

    @Test
    fun validAnswersMoveOnAndTheLastSubmitsThemToTheCallback() {
        val form = show(formFromBusiness())
        form.inputs()[0].setText("Ann")
        form.next()
        form.inputs()[1].setText("ann@example.com")
        form.next()
        assertEquals("3 of 3", form.counter())
        assertTrue(texts(form).containsAll(listOf("Plan", "Basic", "Pro", "Send")))
        form.findViewWithText("Pro").performClick()
        idle()
        assertEquals("Pro", form.inputs()[2].text.toString())
        form.next()
        val (name, email, plan) = completed.single()
        assertEquals("Ann", (name as Field.Text).text)
        assertEquals("ann@example.com", (email as Field.Email).email)
        assertEquals(listOf("pro"), (plan as Field.Select).select.map { it.name })
    }

    @Test
    fun storedDraftsAreShownWhenTheFormIsRenderedAnew() {
        val fields = formFromBusiness()
        val form = show(fields)
        form.inputs()[0].setText("Ann")
        form.next()
        form.inputs()[1].setText("ann@")
        assertEquals(mapOf(0 to "Ann", 1 to "ann@"), drafts)
        val again = show(fields, stored = drafts.toMap())
        assertEquals("2 of 3", again.counter())
        assertEquals(listOf("Ann", "ann@"), again.inputs().map { it.text.toString() })
    }

    @Test
    fun aFormResponseShowsEachLabelAndAnswer() {
        val answered = listOf(
            mapOf("id" to "f1", "name" to "name", "label" to "Your name", "type" to "text", "text" to "Ann"),
            mapOf("id" to "f3", "name" to "plan", "label" to "Plan", "type" to "select",
                "options" to listOf(mapOf("name" to "pro", "label" to "Pro")), "select" to listOf(mapOf("name" to "pro", "label" to "Pro"))),
        )
        val response = messageFromBusiness(mapOf("type" to "formResponse", "quotedMessageId" to "m1", "fields" to answered))
        val view = FormView(activity)
        view.render(FormStateFactory.createFieldsUpdater((response as MessageContent.FormResponse).fields, Color.GRAY, Color.WHITE, Color.BLACK))
        assertEquals(listOf("Your name", "Ann", "Plan", "Pro"), texts(view))
    }
}
