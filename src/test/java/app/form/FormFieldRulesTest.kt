/*
 * Builds one field item for each of three field types and checks the error each one shows for
 * typed answers. errorFor is the single path through the view: it renders the item into a new
 * FormFieldView, types into its input, calls validate, and on failure reads the view's last child
 * as the error label. Every text and email assertion therefore depends on the error text being the
 * final child. The select case also clicks an option by its label to check that choosing one lets
 * validation pass.
 */
package app.form

import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ui.ViewIds

/** The validation rules of each field type, as a form field view applies them. */
@RunWith(RobolectricTestRunner::class)
class FormFieldRulesTest {

    /**
     * The bounds are 2 and 5 characters, so the one-character and seven-character answers below
     * get the range message and the three-character one passes.
     */
    private val text = FieldItem.TextItem.Builder<String?> { it.text }
        .setStyleUpdater { it.copy(label = "Name", minLength = 2, maxLength = 5) }.build()
    private val email = FieldItem.EmailItem.Builder<String?> { it.email }.build()
    private val select = FieldItem.SelectItem.Builder<String?> { it.select.firstOrNull()?.value }
        .setStyleUpdater { it.copy(options = listOf(SelectOption("a", "A"), SelectOption("b", "B"))) }.build()

    /** The error the field shows for [answer], or null when it accepts it. */
    private fun errorFor(item: FieldItem<String?>, answer: String): String? {
        val view = FormFieldView(RuntimeEnvironment.getApplication())
        view.render { item }
        view.findViewById<EditText>(ViewIds.fieldInput).setText(answer)
        // When validate returns true there is no error; otherwise the last child is cast to
        // TextView, which throws if the view ends with another kind of view.
        return if (view.validate()) null else (view.getChildAt(view.childCount - 1) as TextView).text.toString()
    }

    @Test
    fun aTextNeedsAnAnswerWithinItsLengths() {
        // A lone space gets the required message rather than the length message, so a blank answer
        // is judged empty before the 2..5 bound is checked.
        assertEquals("This field is required", errorFor(text, " "))
        assertEquals("Enter between 2 and 5 characters", errorFor(text, "A"))
        assertEquals("Enter between 2 and 5 characters", errorFor(text, "Annabel"))
        assertEquals(null, errorFor(text, "Ann"))
    }

    @Test
    fun anEmailNeedsAWellFormedAddress() {
        assertEquals("This field is required", errorFor(email, ""))
        assertEquals("Enter a valid email address", errorFor(email, "ann@"))
        assertEquals(null, errorFor(email, "ann@example.com"))
    }

    @Test
    fun aSelectNeedsAChosenOption() {
        // An empty input on a select fails with its own message, not the text field's required
        // message.
        assertEquals("Choose an option", errorFor(select, ""))
        val view = FormFieldView(RuntimeEnvironment.getApplication())
        view.render { select }
        // FIND_VIEWS_WITH_TEXT matches by containment and ignores case, so single() needs exactly
        // one view whose text holds a b, here the option labelled B.
        arrayListOf<View>().also { view.findViewsWithText(it, "B", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        assertEquals(true, view.validate())
    }
}
