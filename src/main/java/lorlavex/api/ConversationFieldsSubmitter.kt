package lorlavex.api

/**
 * Sends conversation fields (field id to value) to the kit.
 */
fun interface ConversationFieldsSubmitter {
    /**
     * One call sends all the given fields together, keyed by field id.
     */
    suspend fun submit(fields: Map<String, Any>)
}
