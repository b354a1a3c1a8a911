/*
 * Binds a FieldItem to a label, an input, a column of option rows and a hidden error line, and
 * keeps that item as the view's current state. render takes a new item and redraws everything.
 * Typing replaces the item through answered, which fires its value and draft callbacks. Tapping an
 * option does the same for select fields and then moves the form on. validate checks the current
 * answer and shows or hides the error, and that error in turn decides the border colour.
 */
package app.form

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Patterns
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import ui.Renderable
import ui.StringIds
import ui.ViewIds
import util.ViewUtils

/**
 * One form field: its label, its input (id [ViewIds.fieldInput]; a select field lists its options
 * below it) and, after [validate], its error.
 */
class FormFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), Renderable<FieldItem<*>> {

    /**
     * Starts as an empty text item whose value is its own style, so the listeners have an item to
     * use before the first render.
     */
    private var item: FieldItem<*> = FieldItem.TextItem(FieldStyle.Text(), { it })
    private val label = TextView(context)
    private val input = EditText(context).apply { id = ViewIds.fieldInput }
    private val options = LinearLayout(context).apply { orientation = VERTICAL }
    private val error = TextView(context).apply { visibility = GONE }

    /** True while the view sets up its input itself, so that its text is not reported as entered. */
    private var binding = false

    init {
        orientation = VERTICAL
        addView(label)
        addView(input)
        addView(options)
        addView(error)
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Select items are skipped because their input text is the chosen option's label,
                // set by choose, not a typed answer.
                if (!binding && item !is FieldItem.SelectItem) item = item.answered(s.toString())
            }
        })
        input.setOnFocusChangeListener { _, hasFocus ->
            item.events.onFocusChanged(hasFocus)
            applyBorder()
        }
    }

    override fun render(renderingUpdate: (FieldItem<*>) -> FieldItem<*>) {
        item = renderingUpdate(item)
        val style = item.style
        label.text = style.label
        label.setTextColor(style.textColor)
        val select = style as? FieldStyle.Select
        // binding stays true while showAnswer sets the text, so the watcher does not report that
        // text back as a new answer and fire the item's callbacks.
        binding = true
        input.hint = style.placeholder
        input.inputType = item.inputType
        input.setTextColor(style.textColor)
        // A select field's input cannot take focus, so it can only be answered by tapping one of
        // the option rows below it.
        input.isFocusable = select == null
        input.isFocusableInTouchMode = select == null
        showAnswer()
        binding = false
        // Option rows are rebuilt on every render, so each click handler chooses from the current
        // item's options.
        options.removeAllViews()
        select?.options?.forEach { option ->
            options.addView(TextView(context).apply {
                text = option.label
                setTextColor(style.textColor)
                setOnClickListener { choose(option) }
            })
        }
        applyBorder()
    }

    /** Shows the field's error when its answer is refused; true when it is accepted. */
    fun validate(): Boolean {
        val message = errorMessage()
        error.text = message
        error.setTextColor(item.style.onDangerColor)
        error.visibility = if (message == null) GONE else VISIBLE
        applyBorder()
        return message == null
    }

    private fun errorMessage(): String? {
        val answer = item.answer.orEmpty()
        return when (val style = item.style) {
            is FieldStyle.Select -> if (style.select.isEmpty()) resources.getString(StringIds.formFieldSelect) else null
            is FieldStyle.Email -> when {
                answer.isBlank() -> resources.getString(StringIds.formFieldRequired)
                !Patterns.EMAIL_ADDRESS.matcher(answer).matches() -> resources.getString(StringIds.formFieldEmail)
                else -> null
            }
            is FieldStyle.Text -> when {
                answer.isBlank() -> resources.getString(StringIds.formFieldRequired)
                // Length is checked only after the blank check, within an inclusive range: with
                // minLength 2 and maxLength 5, "abcdef" gets the length message.
                answer.length !in style.minLength..style.maxLength ->
                    resources.getString(StringIds.formFieldLength, style.minLength, style.maxLength)
                else -> null
            }
        }
    }

    private fun choose(option: SelectOption) {
        // answered reports the option's value, while the input then shows the option's label, not
        // that value.
        item = item.answered(option.value)
        binding = true
        showAnswer()
        binding = false
        item.events.onSelectionChanged()
        item.events.onNext()
    }

    private fun showAnswer() {
        val style = item.style
        val shown = if (style is FieldStyle.Select) style.select.firstOrNull()?.label else item.answer
        // Text is set only when it differs, so an unchanged answer does not reset the input's text
        // and cursor.
        if (input.text.toString() != shown.orEmpty()) input.setText(shown)
    }

    private fun applyBorder() {
        val style = item.style
        val color = when {
            // A shown error wins over focus, so a refused field keeps its danger colour while it
            // is being edited, until validate runs again.
            error.visibility == VISIBLE -> style.onDangerColor
            input.hasFocus() -> style.focusedBorderColor
            else -> style.borderColor
        }
        ViewUtils.applyBorderedBackground(input, color, backgroundColor = Color.TRANSPARENT)
    }
}
