/*
 * Immutable header values; the nullable ones default to null, so only a title is always present.
 */
package app.header

import android.net.Uri

data class ConversationHeaderState(
    val title: String = "",
    val description: String? = null,
    val imageUrl: Uri? = null,
    val backgroundColor: Int? = null,
    val statusBarColor: Int? = null,
    val titleColor: Int? = null,
)
