/*
 * A message author; the display name and avatar may be missing.
 */
package zendesk.conversationkit.android.model

data class Author(
    val id: String,
    val type: AuthorType,
    val displayName: String? = null,
    val avatarUrl: String? = null
)
