package app.form

/** Gives a form's field item its place in the form, its colours and the form's callbacks. */
object FieldMapper {

    /** Each answer entered is reported as the draft of field [index] of form [formId]. */
    fun <T> withFormContext(
        item: FieldItem<T>,
        index: Int,
        formId: String,
        onFormDisplayedFieldsChanged: (FieldEntry, String) -> Unit,
    ): FieldItem<T> = item.withEvents {
        // Replaces any earlier draft callback rather than chaining it. The entry carries the
        // field's position in the form.
        it.copy(onDraftChanged = { answer -> onFormDisplayedFieldsChanged(FieldEntry(index, answer), formId) })
    }

    /**
     * accentColor becomes the focused border; errorColor colours both the error text and the error
     * border.
     */
    fun <T> withColors(item: FieldItem<T>, textColor: Int, accentColor: Int, borderColor: Int, errorColor: Int): FieldItem<T> =
        item.withColors(textColor = textColor, focusedBorderColor = accentColor, borderColor = borderColor, onDangerColor = errorColor)

    /** The draft is reported through [withFormContext]; here only the value. */
    @Suppress("UNUSED_PARAMETER")
    fun <T> withOnValueChanged(
        item: FieldItem<T>,
        index: Int,
        onFormDisplayedFieldsChanged: (FieldEntry, String) -> Unit,
        formId: String,
        onValueChanged: (T) -> Unit,
    ): FieldItem<T> = item.withEvents { it.copy(onValueChanged = onValueChanged) }

    fun <T> withOnSelectionChanged(item: FieldItem<T>, onSelectionChanged: () -> Unit): FieldItem<T> =
        item.withEvents { it.copy(onSelectionChanged = onSelectionChanged) }

    fun <T> withFocusHandler(item: FieldItem<T>, onFocusChanged: (Boolean) -> Unit): FieldItem<T> =
        item.withEvents { it.copy(onFocusChanged = onFocusChanged) }

    /** A stored draft is shown again, and its value handed to [onDisplayed]. */
    fun <T> withDisplayedValue(item: FieldItem<T>, fieldEntry: FieldEntry?, onDisplayed: (T) -> Unit): FieldItem<T> =
        fieldEntry?.value?.let { answer -> item.withAnswer(answer).also { onDisplayed(it.value) } } ?: item

    fun <T> withOnNext(item: FieldItem<T>, onNext: () -> Unit): FieldItem<T> =
        item.withEvents { it.copy(onNext = onNext) }
}
