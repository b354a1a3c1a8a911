package app.form

/** One answer of a form response: the field as shown ([fieldId], the field's label) and its answer. */
data class FieldValue(val fieldId: String, val value: String)
