package lorlavex.rest

import zendesk.conversationkit.android.internal.rest.model.AppUserRequestDto
import zendesk.conversationkit.android.internal.rest.user.model.LoginRequestBody

/**
 * The calls made before there is a user: create one, or log one in with a JWT.
 */
internal class AppRestClient(
    private val appId: String,
    private val sunshineConversationsApi: SunshineConversationsApi
) {

    /**
     * No user exists yet, so only the app id and the client id identify this request.
     */
    suspend fun createAppUser(clientId: String, body: AppUserRequestDto) =
        sunshineConversationsApi.createAppUser(appId, clientId, body)

    /**
     * Takes the bare JWT, as UserRestClient.login does.
     */
    suspend fun login(jwt: String, requestBody: LoginRequestBody) =
        sunshineConversationsApi.login(appId, "Bearer $jwt", requestBody)
}
