package app.conversation.storage

/**
 * Cleaner for the local storage of the conversations list
 */
internal interface ConversationsListLocalStorageCleaner {

    /**
     * Removes all the persisted data
     */
    suspend fun clear()
}
