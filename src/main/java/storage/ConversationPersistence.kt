package storage

import zendesk.messaging.android.internal.conversationscreen.cache.StoredForm

/**
 * What the conversation screen keeps for one conversation: the composer's text, conversation fields
 * waiting to be synced, form drafts and the forms' entered values.
 */
data class ConversationPersistence(
    val conversationId: String,
    val composerText: String = "",
    val conversationFields: Map<String, Any> = emptyMap(),
    val formDrafts: MutableMap<String, StoredForm> = mutableMapOf(),
    val storedForms: MutableMap<String, StoredForm> = mutableMapOf(),
)
