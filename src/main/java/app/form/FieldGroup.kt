package app.form

/** The entries of one form, by field index. */
data class FieldGroup(val formId: String, val fields: Map<Int, FieldEntry>)
