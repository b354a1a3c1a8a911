/*
 * Test helpers that mount a FormView in an activity from parsed fields, then read it or drive it
 * by view ids. show builds the updater with FormStateFactory.createFormUpdater, renders it and
 * runs the main looper. next clicks the submit button and runs the looper again, so a read made
 * after either call sees the posted updates. texts walks the view tree depth first, and
 * formContent is the raw form message that the backend stub posts.
 */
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
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import ui.ViewIds
import zendesk.conversationkit.android.model.Field

/** The form view as the conversation screen renders a form message, and what a test reads from it. */
internal object FormViews {

    fun show(
        activity: Activity,
        fields: List<Field>,
        formId: String,
        displayed: Map<String, FieldGroup> = emptyMap(),
        onCompleted: (List<Field>) -> Unit = {},
        onDraft: (FieldEntry, String) -> Unit = { _, _ -> },
    ): FormView<Field> {
        val view = FormView<Field>(activity)
        // Setting the view as content attaches it to the window before it renders.
        activity.setContentView(view)
        // toMutableMap copies displayed, so the caller's map is never changed through the updater.
        view.render(FormStateFactory.createFormUpdater(
            fields, onCompleted, {}, Color.BLUE, false, onDraft, displayed.toMutableMap(), formId,
            Color.WHITE, Color.RED, Color.BLUE, Color.GRAY, Color.BLACK, Color.WHITE, false,
        ))
        idle()
        return view
    }

    /**
     * Advances the main looper clock by 20 ms and runs the tasks due in that window; work delayed
     * longer stays queued.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** The texts of the visible text views, inputs left out. */
    fun texts(view: View): List<String> = when {
        // An invisible view prunes its whole subtree. EditText is tested before TextView because
        // an EditText is also a TextView.
        view.visibility != View.VISIBLE || view is EditText -> emptyList()
        view is TextView -> listOf(view.text.toString())
        // Children are read in index order and their texts flattened, so the list follows
        // on-screen order within each group.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * single() throws if no view matches or if several do.
     */
    fun View.findViewWithText(text: String): View =
        arrayListOf<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()

    /**
     * The container holds one child per field shown so far, so the list grows as the form steps
     * forward.
     */
    fun FormView<Field>.inputs(): List<EditText> = findViewById<ViewGroup>(ViewIds.formFieldsContainer).let { container ->
        (0 until container.childCount).map { container.getChildAt(it).findViewById(ViewIds.fieldInput) }
    }

    fun FormView<Field>.next() {
        findViewById<ButtonView>(ViewIds.submitButton).performClick()
        idle()
    }

    fun FormView<Field>.counter(): String = findViewById<TextView>(ViewIds.formFieldCounterLabel).text.toString()

    /**
     * The name field needs between 1 and 20 characters; the email field has no size limits.
     */
    val formContent = mapOf("type" to "form", "blockChatInput" to true, "fields" to listOf(
        mapOf("id" to "f1", "name" to "name", "label" to "Your name", "type" to "text", "minSize" to 1, "maxSize" to 20),
        mapOf("id" to "f2", "name" to "email", "label" to "Email", "type" to "email"),
        mapOf("id" to "f3", "name" to "plan", "label" to "Plan", "type" to "select",
            "options" to listOf(mapOf("name" to "basic", "label" to "Basic"), mapOf("name" to "pro", "label" to "Pro"))),
    ))
}
