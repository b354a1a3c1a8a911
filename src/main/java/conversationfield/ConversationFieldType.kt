package conversationfield

/**
 * The field types the backend's field definitions name, matched by name in any case and with or
 * without underscores, so "dropdown" is DROP_DOWN.
 */
internal enum class ConversationFieldType {
    TEXT, CHECKBOX, MULTI_LINE, DATE, REGEXP, NUMBER, DECIMAL, DROP_DOWN, MULTI_SELECT;

    companion object {
        /**
         * A null or unknown value matches no entry and gives null.
         */
        fun fromValue(value: String?): ConversationFieldType? =
            entries.firstOrNull { it.name.replace("_", "").equals(value?.replace("_", ""), ignoreCase = true) }
    }
}
