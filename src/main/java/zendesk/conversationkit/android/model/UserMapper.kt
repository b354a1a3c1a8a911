package zendesk.conversationkit.android.model

import zendesk.conversationkit.android.internal.rest.model.AppUserResponseDto

/**
 * The user of app appId. Without an authentication the user's session token is used (or none);
 * without an email the server's.
 */
fun AppUserResponseDto.toUser(
    appId: String,
    authentication: Authentication = sessionToken?.let { Authentication.SessionToken(it) } ?: Authentication.Unauthenticated,
    email: String? = appUser.email
): User = User(
    id = appUser.id,
    externalId = appUser.externalId,
    givenName = appUser.givenName,
    surname = appUser.surname,
    email = email,
    conversations = conversations.map { it.toConversation(appUser.id) },
    realtimeSettings = RealtimeSettings(realtime.enabled, realtime.baseUrl, appId, appUser.id),
    authenticationState = authentication
)
