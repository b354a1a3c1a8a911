/*
 * Shows a form as fields revealed one at a time, driven by the FormRendering passed to render.
 * Each render clears every field view and value, resets the submit button to its next label, then
 * either rebuilds the fields stored for the current formId or starts again from field 0. Every
 * added field takes its behavior from FieldMapper, writes into the shared values list and reports
 * through the rendering's callbacks. Going to the next field, by IME action or button, adds the
 * following field only when every shown field validates. The last field switches the button to
 * send, which passes a copy of values to onFormCompleted.
 */
package app.form

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import accessibility.postDelayRequestFocusWhenAccessibilityRunning
import ui.DimenIds
import ui.LayoutIds
import ui.Renderable
import ui.StringIds
import ui.ViewIds
import util.ViewUtils
import app.formbutton.ButtonView

internal class FormView<T> constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), Renderable<FormRendering<T>> {

    private val fieldsContainer: LinearLayout
    private val submitButton: ButtonView
    /**
     * Replaced on each render; every handler reads this field when it runs, so it sees the latest
     * rendering rather than the one current when it was attached.
     */
    private var state: FormRendering<T> = FormRendering()
    /**
     * List positions match field indexes only while fields are appended in index order, which
     * addField's lookup by index relies on.
     */
    private val fieldViews = mutableListOf<FormFieldView>()
    /**
     * Holds one slot per field rendering, refilled on render, so values[index] stays in range for
     * any index below the number of renderings.
     */
    private val values = mutableListOf<T>()
    private val formLayout: LinearLayout
    private val counterLabel: TextView

    init {
        View.inflate(context, LayoutIds.formView, this)
        fieldsContainer = findViewById(ViewIds.formFieldsContainer)
        submitButton = findViewById(ViewIds.submitButton)
        formLayout = findViewById(ViewIds.formLayout)
        counterLabel = findViewById(ViewIds.formFieldCounterLabel)
        // Passes a 500 ms delay to the accessibility focus helper for the form layout.
        formLayout.postDelayRequestFocusWhenAccessibilityRunning(context, 500L)
    }

    private fun rebuildFields() {
        // Only groups whose own formId matches the current one are replayed, and each stored field
        // is rebuilt at its index together with its stored entry.
        state.mapOfDisplayedForm.forEach { (_, value) ->
            if (value.formId == state.formId) {
                value.fields.forEach { (_, value) ->
                    addField(value.index, value, state.fieldRenderings.size)
                }
            }
        }
        // Runs validation on every rebuilt field once all of them have been added.
        fieldViews.forEach { view ->
            view.validate()
        }
    }

    private fun emitValue(fieldEntry: FieldEntry?, index: Int, formId: String) {
        // Only fields built without a stored entry report one; restored fields skip this, so
        // replaying stored fields does not emit them again.
        if (fieldEntry == null) state.onFormDisplayedFieldsChanged.invoke(FieldEntry(index), formId)
    }

    private fun isFormValid(): Boolean {
        // True only when every field view validates; validate is called on each view, not stopped
        // at the first failure.
        return fieldViews.filter { view -> view.validate() }.containsAll(fieldViews)
    }

    private fun runThenHideKeyboard(
        index: Int,
        action: () -> Unit,
    ) {
        action()
        // The lookup happens after action, so when action has just added the field at index, that
        // new field's keyboard is hidden.
        fieldViews.getOrNull(index)?.let { view -> hideFieldKeyboard(view) }
    }

    private fun refreshFields() {
        // A failed form ignores its stored group and begins again with a single field at index 0.
        if (hasCurrentGroup() && !state.state.shouldReset) {
            rebuildFields()
        } else {
            addField(0, fieldCount = state.fieldRenderings.size)
        }
    }

    private fun hasCurrentGroup(): Boolean {
        // Checks the map key, while rebuildFields matches each group's own formId; both must line
        // up for stored fields to be shown.
        return state.mapOfDisplayedForm.containsKey(state.formId) &&
            !state.mapOfDisplayedForm[state.formId]?.fields.isNullOrEmpty()
    }

    private fun addField(index: Int, fieldEntry: FieldEntry? = null, fieldCount: Int) {
        // Returns if a view already sits at this position, so repeated next actions or button
        // clicks never build the same field twice.
        if (fieldViews.getOrNull(index) != null) return

        // Fields are revealed one at a time; index stops growing at fieldCount, so with 3
        // renderings only indices 0, 1 and 2 are ever built.
        if (index < fieldCount) {
            // For index 1 of 3 renderings, nextIndex is 2 and lastIndex is false; for index 2,
            // nextIndex is 3, which fails the index < fieldCount check, so nothing more is added.
            val nextIndex = index + 1
            // With fieldCount 3, only index 2 is last and switches the button and IME action
            // to send.
            val lastIndex = index == fieldCount - 1

            val fieldView = FormFieldView(context)
            // The field is always rebuilt from the current form rendering, not from its previous rendering.
            fieldView.render {
                FieldMapper.withOnValueChanged(
                    FieldMapper.withColors(
                        FieldMapper.withFormContext(
                            state.fieldRenderings[index],
                            index,
                            state.formId,
                            state.onFormDisplayedFieldsChanged,
                        ),
                        state.state.textColor,
                        state.state.accentColor,
                        state.state.borderColor,
                        state.state.errorColor,
                    ),
                    index,
                    state.onFormDisplayedFieldsChanged,
                    state.formId,
                ) { value ->
                    values[index] = value
                    // Passes the live values list, not a copy, so the callback sees later edits as
                    // well.
                    state.onFormChanged.invoke(values)
                }.let { rendering ->
                    FieldMapper.withOnSelectionChanged(rendering) {
                        // Changing the selection hides the keyboard of the following field if it
                        // has already been built.
                        fieldViews.getOrNull(nextIndex)?.let { view -> hideFieldKeyboard(view) }
                    }
                }.let { rendering ->
                    FieldMapper.withFocusHandler(rendering, state.onFormFocusChanged)
                }.let { rendering ->
                    FieldMapper.withDisplayedValue(rendering, fieldEntry) { value ->
                        values[index] = value
                    }
                }.let { rendering ->
                    FieldMapper.withOnNext(rendering) {
                        if (lastIndex) {
                            // Only the last field drops focus here; earlier fields keep it while
                            // the next field is added.
                            fieldViews.getOrNull(index)?.clearFocus()
                        }
                        runThenHideKeyboard(nextIndex) {
                            addField(nextIndex, fieldCount = fieldCount)
                        }
                    }
                }
            }

            // Added to fieldViews before configureField and configureSubmit run, since both look
            // the view up by index or take the last one.
            fieldViews.add(fieldView)
            val params =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
            params.bottomMargin = resources.getDimensionPixelSize(DimenIds.fieldSpacing)
            fieldsContainer.addView(fieldView, params)

            // Each new field takes over the button's click handler, so the button always advances
            // from the most recently added field.
            configureField(index) {
                runThenHideKeyboard(nextIndex) {
                    addField(nextIndex, fieldCount = fieldCount)
                }
                // Example: restoring nothing and adding field 0 reports FieldEntry(1) with the
                // current formId after the next field is requested.
                emitValue(fieldEntry, nextIndex, state.formId)
            }

            // Runs after configureField so that on the last field the send handler replaces the
            // next handler that was just set.
            configureSubmit(lastIndex)
            updateCounter(index, fieldCount)
        }
    }


    private fun configureField(
        index: Int,
        progressToNextFieldView: () -> Unit,
    ) {
        // Finds nothing, and configures no IME action, when the field view has no view with the
        // fieldInput id.
        fieldViews.getOrNull(index)?.findViewById<EditText>(ViewIds.fieldInput)?.let { editText ->
            if (editText.inputType != InputType.TYPE_TEXT_VARIATION_FILTER) {
                editText.imeOptions = EditorInfo.IME_ACTION_NEXT
                editText.setOnEditorActionListener { tv: TextView?, actionId: Int, event: KeyEvent? ->
                    if (actionId == EditorInfo.IME_ACTION_NEXT && isFormValid()) progressToNextFieldView()
                    // Returning false leaves the action unconsumed, so the default handling for
                    // the next action still runs after the field is added.
                    false
                }
            }
        }
        submitButton.render { formButtonRendering ->
            formButtonRendering.toBuilder()
                .setOnButtonClicked {
                    if (isFormValid()) progressToNextFieldView()
                    // Runs even when validation fails, hiding the keyboard of whichever field was
                    // added last.
                    hideFieldKeyboard(fieldViews.last())
                }
                .build()
        }
    }

    private fun hideFieldKeyboard(fieldView: FormFieldView) {
        fieldView.findViewById<EditText>(ViewIds.fieldInput)?.let { editText ->
            ViewUtils.hideKeyboard(editText)
        }
    }

    private fun configureSubmit(isLast: Boolean) {
        if (isLast) {
            submitButton.render { formButtonRendering ->
                formButtonRendering.toBuilder()
                    .setOnButtonClicked {
                        // On success the callback gets a copy of values, so later edits do not
                        // change the list it was given.
                        if (fieldViews.filter { it.validate() }.containsAll(fieldViews)) {
                            state.onFormCompleted(values.toList())
                            fieldViews.forEach { view -> view.clearFocus() }
                        } else if (!state.state.isLoading) {
                            // Hides the keyboard of the first field that fails validation; this is
                            // skipped while the form is loading.
                            hideFieldKeyboard(fieldViews.first { view -> !view.validate() })
                        }
                    }
                    .updateState { state ->
                        state.copy(
                            text = resources.getString(StringIds.formSendButton),
                            isLoading = this@FormView.state.state.isLoading,
                        )
                    }
                    .build()
            }
            configureLastField()
        }
    }

    private fun configureLastField() {
        fieldViews.last().findViewById<EditText>(ViewIds.fieldInput).apply {
            if (inputType != InputType.TYPE_TEXT_VARIATION_FILTER) {
                // The last field shows a send action, which clicks the submit button and consumes
                // the event by returning true.
                imeOptions = EditorInfo.IME_ACTION_SEND
                setOnEditorActionListener { view, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        submitButton.performClick()
                        true
                    } else {
                        false
                    }
                }
            }
        }
    }

    private fun updateCounter(index: Int, size: Int) {
        counterLabel.setTextColor(state.state.textColor)
        // With index 0 and size 3 the counter string gets 1 and 3, so it counts from one.
        counterLabel.text = resources.getString(StringIds.formFieldCounter, index + 1, size)
    }

    override fun render(renderingUpdate: (FormRendering<T>) -> FormRendering<T>) {
        // The new rendering is stored first, so every step below and every handler attached from
        // here on reads it.
        state = renderingUpdate(state)

        submitButton.render { formButtonRendering ->
            formButtonRendering.toBuilder()
                .updateState { state ->
                    state.copy(
                        text = resources.getString(StringIds.formNextButton),
                        isLoading = this@FormView.state.state.isLoading,
                        textColor = this@FormView.state.state.onActionColor,
                        backgroundColor = this@FormView.state.state.actionColor,
                        loadingColor = this@FormView.state.state.actionColor,
                    )
                }
                .build()
        }
        // Applies the rendering's backgroundColor to the form layout through ViewUtils.
        ViewUtils.applyBackground(formLayout, backgroundColor = state.state.backgroundColor)

        // Clearing views and fieldViews is required because addField skips any index that already
        // has a view, so stale fields would block the rebuild.
        fieldsContainer.removeAllViews()
        fieldViews.clear()

        values.clear()
        // Seeds values from each field rendering's value, so every slot exists before a field
        // writes to it.
        values.addAll(state.fieldRenderings.map { it.value })

        refreshFields()
    }

    companion object
}
