package metadata

/**
 * Conversation fields and tags waiting to go into a conversation's metadata, shared by the
 * processors. Tags go under the key "tags".
 */
internal class MetadataManager {

    /**
     * Insertion-ordered; adding an existing key replaces its value.
     */
    private val fields = LinkedHashMap<String, Any>()
    /**
     * A set, so a tag added twice is kept once, in first-added order.
     */
    private val tags = LinkedHashSet<String>()

    @Synchronized
    fun addFields(fields: Map<String, Any>) {
        this.fields.putAll(fields)
    }

    @Synchronized
    fun addTags(tags: List<String>) {
        this.tags.addAll(tags)
    }

    @Synchronized
    fun clearFields() = fields.clear()

    @Synchronized
    fun clearTags() = tags.clear()

    /**
     * What a new conversation carries: the waiting fields, with the tags under "tags".
     */
    fun getAllFields(): Map<String, Any> = pendingMetadata().orEmpty()

    /**
     * True when something is waiting that the conversation's metadata does not hold yet.
     */
    fun shouldUpdateConversation(metadata: Map<String, Any>?): Boolean =
        pendingMetadata()?.any { (key, value) -> metadata?.get(key) != value } ?: false

    /**
     * The waiting fields and tags as metadata, or null when nothing waits.
     */
    @Synchronized
    fun pendingMetadata(): Map<String, Any>? =
        if (fields.isEmpty() && tags.isEmpty()) {
            // Null rather than an empty map, so callers can tell nothing waits.
            null
        } else if (tags.isEmpty()) {
            // A copy, so later changes to fields do not show in the returned map.
            fields.toMap()
        } else {
            // The tag list replaces any field named "tags": fields {a=1}, tags [x, y] give {a=1,
            // tags=[x, y]}.
            fields + (TAGS to tags.toList())
        }

    private companion object {
        const val TAGS = "tags"
    }
}
