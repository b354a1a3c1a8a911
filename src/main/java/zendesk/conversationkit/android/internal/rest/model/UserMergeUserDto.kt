/*
 * The user merged into: its app user id and optional external id.
 */
package zendesk.conversationkit.android.internal.rest.model

data class UserMergeUserDto(val appUserId: String, val externalId: String? = null)
