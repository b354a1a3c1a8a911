/*
 * Immutable record of an integration's id and user conversation permissions.
 */
package sdk.conversation.model

data class Integration(val id: String, val canUserCreateMoreConversations: Boolean, val canUserSeeConversationList: Boolean)
