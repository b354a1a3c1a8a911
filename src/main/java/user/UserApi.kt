/*
 * Declares the Retrofit calls that log an app user in and out. Both are suspend POSTs with a JSON
 * body, and the caller builds the full Authorization header value.
 */
package user

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import zendesk.conversationkit.android.internal.rest.model.AppUserResponseDto
import zendesk.conversationkit.android.internal.rest.user.model.LoginRequestBody
import zendesk.conversationkit.android.internal.rest.user.model.LogoutRequestBody

/**
 * Login and logout of an app user with a JWT, sent as a Bearer Authorization header.
 */
interface UserApi {

    /**
     * Returns the logged-in user with their conversations and realtime settings; a non-success
     * status is thrown as an HttpException instead of being returned.
     */
    @POST("v2/apps/{appId}/login")
    @Headers("Content-Type:application/json")
    suspend fun login(
        @Path("appId") appId: String,
        @Header("Authorization") authorization: String,
        @Body body: LoginRequestBody
    ): AppUserResponseDto

    /**
     * Has no result; as with login, a non-success status is thrown as an HttpException.
     */
    @POST("v2/apps/{appId}/appusers/{appUserId}/logout")
    @Headers("Content-Type:application/json")
    suspend fun logout(
        @Path("appId") appId: String,
        @Path("appUserId") appUserId: String,
        @Header("Authorization") authorization: String,
        @Body body: LogoutRequestBody
    )
}
