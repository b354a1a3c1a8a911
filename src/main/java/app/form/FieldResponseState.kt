package app.form

/** One answered field of a form response. */
data class FieldResponseState(
    val label: String = "",
    val response: String = "",
    val textColor: Int = 0
)
