/*
 * App-level settings, holding only whether multiple conversations are enabled.
 */
package sdk.conversation.model

data class AppSettings(val multiConversationsEnabled: Boolean)
