package app.form

/** An option of a select field: [value] is what is answered, [label] what is shown. */
data class SelectOption(val value: String, val label: String)
