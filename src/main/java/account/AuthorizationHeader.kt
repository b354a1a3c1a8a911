package account

import android.util.Base64
import zendesk.conversationkit.android.model.Authentication
import zendesk.conversationkit.android.model.User

/**
 * The Authorization header of the user's requests: the JWT as a Bearer token when the user logged
 * in with one, otherwise the user id and session token as Basic credentials.
 */
internal fun User.authorizationHeader(): String =
    jwt?.let { "Bearer $it" } ?: ("Basic " + Base64.encodeToString(
        "$id:${(authenticationState as? Authentication.SessionToken)?.sessionToken.orEmpty()}".toByteArray(),
        Base64.NO_WRAP
    ))
