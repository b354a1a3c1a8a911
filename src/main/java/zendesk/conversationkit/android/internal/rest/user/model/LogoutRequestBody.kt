/*
 * Logout request body, carrying only the client details.
 */
package zendesk.conversationkit.android.internal.rest.user.model

import zendesk.conversationkit.android.internal.rest.model.ClientDto

data class LogoutRequestBody(val client: ClientDto)
