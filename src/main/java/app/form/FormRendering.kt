/*
 * An immutable description of a form: its colors and flags, one rendering per field, callbacks,
 * and displayed field groups keyed by string. The nested Builder holds one FormRendering and
 * replaces it with a copy on every setter, so each call changes one property and build returns the
 * latest snapshot.
 */
package app.form


data class FormRendering<T>(
    val state: FormState = FormState(),
    val fieldRenderings: List<FieldItem<T>> = emptyList(),
    val onFormCompleted: (List<T>) -> Unit = { Unit },
    val onFormChanged: (List<T>) -> Unit = { Unit },
    val onFormFocusChanged: (Boolean) -> Unit = { Unit },
    val onFormDisplayedFieldsChanged: (FieldEntry, String) -> Unit = { _, _ -> Unit },
    val mapOfDisplayedForm: Map<String, FieldGroup> = HashMap(),
    val formId: String = ""
) {

    class Builder<T> {
        /**
         * Starts from all defaults: no fields, no-op callbacks, an empty group map and an empty
         * formId.
         */
        private var form = FormRendering<T>()

        fun build() = form

        /**
         * Takes a function of the current state rather than a new state, so callers can change
         * single colors or flags with copy.
         */
        fun setState(stateUpdate: (FormState) -> FormState) =
            apply { form = form.copy(state = stateUpdate(form.state)) }

        fun setFieldRenderings(fieldRenderings: List<FieldItem<T>>) =
            apply { form = form.copy(fieldRenderings = fieldRenderings.toList()) }

        fun setMapOfDisplayedForm(mapOfDisplayedForm: Map<String, FieldGroup>) =
            apply { form = form.copy(mapOfDisplayedForm = mapOfDisplayedForm) }

        fun setOnFormCompleted(onFormCompleted: (List<T>) -> Unit) =
            apply { form = form.copy(onFormCompleted = onFormCompleted) }

        fun setOnFormFocusChanged(onFormFocusChanged: (Boolean) -> Unit) =
            apply { form = form.copy(onFormFocusChanged = onFormFocusChanged) }

        fun setOnFormDisplayedFieldsChanged(onFormDisplayedFieldsChanged: (FieldEntry, String) -> Unit) =
            apply { form = form.copy(onFormDisplayedFieldsChanged = onFormDisplayedFieldsChanged) }

        fun setFormId(formId: String) = apply { form = form.copy(formId = formId) }
    }
}
