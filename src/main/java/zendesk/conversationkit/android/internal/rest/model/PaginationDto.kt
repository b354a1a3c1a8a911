/*
 * Tells whether more pages follow; when absent it defaults to false.
 */
package zendesk.conversationkit.android.internal.rest.model

data class PaginationDto(val hasMore: Boolean = false)
