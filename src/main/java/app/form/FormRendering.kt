package app.form

import wd.m_2

/**
 * Immutable description of a form; the no-op lambdas and empty collections let a form be built
 * with only the parts a caller sets.
 */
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

    // Each with* call replaces the held form with a modified copy, so a built form never changes
    // when the builder is reused.
    class Builder<T> {
        private var form = FormRendering<T>()

        fun build() = form

        fun withState(stateUpdate: (FormState) -> FormState) =
            apply { form = form.copy(state = stateUpdate(form.state)) }

        fun withFieldRenderings(fieldRenderings: List<FieldItem<T>>) =
            apply { form = form.copy(fieldRenderings = m_2.Z(fieldRenderings)) }

        fun withMapOfDisplayedForm(mapOfDisplayedForm: Map<String, FieldGroup>) =
            apply { form = form.copy(mapOfDisplayedForm = mapOfDisplayedForm) }

        /**
         * No setter exists for onFormChanged here, so a built form always keeps its no-op default.
         */
        fun withOnFormCompleted(onFormCompleted: (List<T>) -> Unit) =
            apply { form = form.copy(onFormCompleted = onFormCompleted) }

        fun withOnFormFocusChanged(onFormFocusChanged: (Boolean) -> Unit) =
            apply { form = form.copy(onFormFocusChanged = onFormFocusChanged) }

        fun withOnFormDisplayedFieldsChanged(onFormDisplayedFieldsChanged: (FieldEntry, String) -> Unit) =
            apply { form = form.copy(onFormDisplayedFieldsChanged = onFormDisplayedFieldsChanged) }

        fun withFormId(formId: String) = apply { form = form.copy(formId = formId) }
    }
}
