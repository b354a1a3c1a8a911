package app.conversation.storage

import zendesk.messaging.android.internal.conversationslistscreen.conversation.cache.ConversationsListUIPersistenceItem

/**
 * Storage for items of type [ConversationsListUIPersistenceItem]
 */
internal interface ConversationsListUIPersistenceStorage {

    /**
     * Gets an instance of [ConversationsListUIPersistenceItem]
     *
     * @param       key     the identifier of the instance to fetch from storage
     * @return      the instance, if found, *null* otherwise
     */
    suspend fun getConversationsListPersistence(key: String): ConversationsListUIPersistenceItem?

    /**
     * Stores an instance of type [ConversationsListUIPersistenceItem]
     *
     * @param          item An instance of type [ConversationsListUIPersistenceItem]
     */
    suspend fun setConversationsListPersistence(item: ConversationsListUIPersistenceItem)
}
