package app.form

/** The value entered in the field at index of a form. */
data class FieldEntry(val index: Int, val value: String? = null) {
    /**
     * Always the same value as index.
     */
    val id: Int get() = index
}
