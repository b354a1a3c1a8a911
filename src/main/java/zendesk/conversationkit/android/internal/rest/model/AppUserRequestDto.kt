/*
 * Request body about an app user, carrying only the sending client.
 */
package zendesk.conversationkit.android.internal.rest.model

data class AppUserRequestDto(val client: ClientDto)
