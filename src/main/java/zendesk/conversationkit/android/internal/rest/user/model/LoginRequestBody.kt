package zendesk.conversationkit.android.internal.rest.user.model

import zendesk.conversationkit.android.internal.rest.model.ClientDto

/**
 * userId is the user id the JWT names; appUserId and externalId are the current user's, sent to
 * merge that user into the one logging in.
 */
data class LoginRequestBody(
    val userId: String,
    val client: ClientDto,
    val appUserId: String? = null,
    val externalId: String? = null
)
