/*
 * Holds colors and field responses, each defaulting to zero or empty.
 */
package app.form

data class FormResponseState(
    val textColor: Int = 0,
    val backgroundColor: Int = 0,
    val borderColor: Int = 0,
    val fieldResponses: List<FieldValue> = emptyList()
)
