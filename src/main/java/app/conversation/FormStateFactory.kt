package app.conversation

import android.text.InputType
import app.form.FieldEntry
import app.form.FieldGroup
import app.form.FieldItem
import app.form.FieldStyle
import app.form.FormRendering
import app.form.FormResponseRendering
import app.form.SelectOption
import zendesk.conversationkit.android.model.Field

/**
 * Creates transforms that update form renderings and form response renderings.
 */
object FormStateFactory {

    /**
     * Create a transform that builds an updated [FormRendering] for the given fields.
     *
     * @param fields form fields to be displayed
     * @param onFormCompleted callback invoked when the form has been completed
     * @param onFormFocusChanged callback invoked when the form focus changes
     * @return a transform producing the updated form rendering
     */
    fun createFormUpdater(
        fields: List<Field>,
        onFormCompleted: (List<Field>) -> Unit,
        onFormFocusChanged: (Boolean) -> Unit,
        colorAccent: Int,
        pending: Boolean,
        onFormDisplayedFieldsChanged: (FieldEntry, String) -> Unit,
        mapOfDisplayedForm: MutableMap<String, FieldGroup>,
        formId: String,
        onActionColor: Int,
        onDangerColor: Int,
        focusedFieldBorderColor: Int,
        fieldBorderColor: Int,
        textColor: Int,
        backgroundColor: Int,
        showError: Boolean
    ): (FormRendering<Field>) -> FormRendering<Field> {
        // The incoming rendering is ignored. Each call builds a fresh rendering from the captured
        // arguments, so repeated calls with the same input give equal state.
        return {
            // Fields of any kind other than Select, Email or Text yield null and are left out, so
            // the renderings can be fewer than the input fields. The remaining ones keep their
            // input order.
            val fieldItems = fields.mapNotNull { field ->
                when (field) {
                    is Field.Select -> FieldItem.SelectItem.Builder<Field> {
                        // Keeps only the entries of field.options whose name matches a value in the
                        // entry's current selection, in field.options order. Selected values with no
                        // match there are dropped, and an empty selection gives an empty list.
                        val selects = field.options.mapNotNull { selectOption ->
                            if (it.select.map { s -> s.value }
                                    .contains(selectOption.name)) selectOption else null
                        }
                        // Returns a copy with only the selection replaced, so every other property
                        // of the field is carried over from the original.
                        field.copy(select = selects)
                    }.setStyleUpdater {
                        // Both the option list and the current selection are mapped the same way,
                        // so an option and a selected item built from the same source compare
                        // equal.
                        return@setStyleUpdater FieldStyle.Select.SelectStyleBuilder()
                            .setLabel(field.label)
                            .setPlaceholder(field.placeholder)
                            .setOptions(field.options
                                .map { SelectOption(it.name, it.label) })
                            .setSelect(field.select
                                .map { SelectOption(it.name, it.label) })
                            .build()
                    }.build()

                    is Field.Email -> FieldItem.EmailItem.Builder<Field> { entry ->
                        field.copy(
                            email = entry.email ?: ""
                        )
                    }
                        .setStyleUpdater {
                            // The style is rebuilt from the original field, not from the edited
                            // copy, so it reflects the value the form was created with.
                            FieldStyle.Email.EmailStyleBuilder()
                                .setLabel(field.label)
                                .setPlaceholder(field.placeholder)
                                .setEmail(field.email)
                                .build()
                        }
                        .build()

                    is Field.Text -> FieldItem.TextItem.Builder<Field> { entry ->
                        field.copy(
                            text = entry.text ?: ""
                        )
                    }
                        .setStyleUpdater {
                            // Text style takes its bounds from minSize and maxSize on the field as they
                            // are, with no check that one is below the other.
                            FieldStyle.Text.TextStyleBuilder()
                                .setMinLength(field.minSize)
                                .setMaxLength(field.maxSize)
                                .setPlaceholder(field.placeholder)
                                .setLabel(field.label)
                                .setText(field.text)
                                .build()
                        }
                        // The requester name field capitalizes words and disables suggestions
                        .setInputType(if (field.name == "dataCapture.systemField.requester.name") InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                        .build()

                    else -> null
                }
            }

            // A new builder is used each time, so any state from an earlier rendering is replaced
            // rather than merged.
            FormRendering.Builder<Field>()
                .setState {
                    // The error flag is stored as hasFailed, so showError decides whether the form
                    // shows as failed.
                    it.copy(
                        backgroundColor = backgroundColor,
                        colorAccent = colorAccent,
                        textColor = textColor,
                        fieldBorderColor = fieldBorderColor,
                        focusedFieldBorderColor = focusedFieldBorderColor,
                        onActionColor = onActionColor,
                        onDangerColor = onDangerColor,
                        pending = pending,
                        hasFailed = showError
                    )
                }
                .setFieldRenderings(fieldItems)
                .setOnFormCompleted(onFormCompleted)
                .setOnFormFocusChanged(onFormFocusChanged)
                .setOnFormDisplayedFieldsChanged(onFormDisplayedFieldsChanged)
                .setMapOfDisplayedForm(mapOfDisplayedForm)
                .setFormId(formId)
                .build()
        }
    }

    /**
     * Create a transform that builds an updated [FormResponseRendering] for the given fields.
     *
     * @param fields form fields
     * @return a transform producing the updated form response rendering
     */
    fun createFieldsUpdater(
        fields: List<Field>,
        borderColor: Int,
        backgroundColor: Int,
        textColor: Int
    ): (FormResponseRendering) -> FormResponseRendering {
        // The incoming response rendering is discarded. Colours and responses come only from the
        // captured arguments.
        return {
            FormResponseRendering.Builder()
                .updateState {
                    it.copy(
                        borderColor = borderColor,
                        backgroundColor = backgroundColor,
                        textColor = textColor,
                        fieldResponses = fields.map { field ->
                            field.toFieldValue()
                        }
                    )
                }
                .build()
        }
    }
}
