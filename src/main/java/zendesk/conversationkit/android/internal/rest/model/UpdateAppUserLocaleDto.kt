/*
 * Request body carrying the user's new locale as a string.
 */
package zendesk.conversationkit.android.internal.rest.model

data class UpdateAppUserLocaleDto(val locale: String)
