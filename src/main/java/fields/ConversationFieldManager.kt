package fields

/**
 * Holds the fields and tags that go with the next conversation the user creates.
 */
internal class ConversationFieldManager {
    private val fields = mutableMapOf<String, Any>()
    private val tags = mutableListOf<String>()

    @Synchronized
    fun addFields(fields: Map<String, Any>) {
        this.fields.putAll(fields)
    }

    @Synchronized
    fun addTags(tags: List<String>) {
        this.tags.addAll(tags)
    }

    /**
     * The fields, with the tags under "tags" when there are any.
     */
    @Synchronized
    fun getAllFields(): Map<String, Any> = if (tags.isEmpty()) fields.toMap() else fields + ("tags" to tags.toList())

    @Synchronized
    fun clearFields() {
        fields.clear()
    }
}
