/*
 * Form fields of three kinds, each keeping the shared id, name, label and placeholder beside its
 * own answer.
 */
package zendesk.conversationkit.android.model

/**
 * A field of a form message, with the user's answer.
 */
sealed class Field {

    abstract val id: String
    abstract val name: String
    abstract val label: String
    abstract val placeholder: String

    /**
     * When the server sends no sizes, minSize is read as 1 and maxSize as 128.
     */
    data class Text(
        override val id: String,
        override val name: String,
        override val label: String,
        override val placeholder: String,
        val minSize: Int,
        val maxSize: Int,
        val text: String
    ) : Field()

    data class Email(
        override val id: String,
        override val name: String,
        override val label: String,
        override val placeholder: String,
        val email: String
    ) : Field()

    /**
     * options are the offered choices; select holds the chosen ones.
     */
    data class Select(
        override val id: String,
        override val name: String,
        override val label: String,
        override val placeholder: String,
        val options: List<FieldOption>,
        val select: List<FieldOption>
    ) : Field()
}
