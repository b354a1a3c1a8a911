package app.form

/**
 * All colours default to 0; pending and hasFailed start false.
 */
data class FormState(
    val colorAccent: Int = 0,
    val onDangerColor: Int = 0,
    val focusedFieldBorderColor: Int = 0,
    val fieldBorderColor: Int = 0,
    val onActionColor: Int = 0,
    val textColor: Int = 0,
    val backgroundColor: Int = 0,
    val pending: Boolean = false,
    val hasFailed: Boolean = false
) {
    val accentColor: Int get() = colorAccent
    val actionColor: Int get() = colorAccent
    val borderColor: Int get() = fieldBorderColor
    val errorColor: Int get() = onDangerColor
    val isLoading: Boolean get() = pending

    /** A failed form shows again from its first field instead of its stored fields. */
    val shouldReset: Boolean get() = hasFailed
}
