/*
 * Declares the HTTP endpoints that Retrofit turns into an implementation for conversation, app
 * user, message and file calls. Every path sits under v2/apps/{appId}, and each call runs as one
 * suspend request. With Retrofit's suspend support, a non-2xx response throws HttpException, and
 * Unit-returning calls discard any response body. Every method except createAppUser forwards the
 * caller's Authorization header string exactly as given. Extending UserApi puts that interface's
 * calls, such as login and logout, on the same generated implementation.
 */
package lorlavex.rest

import user.UserApi

import zendesk.conversationkit.android.internal.rest.model.ActivityDataRequestDto
import zendesk.conversationkit.android.internal.rest.model.AppUserRequestDto
import zendesk.conversationkit.android.internal.rest.model.AppUserResponseDto
import zendesk.conversationkit.android.internal.rest.model.AuthorDto
import zendesk.conversationkit.android.internal.rest.model.ConversationResponseDto
import zendesk.conversationkit.android.internal.rest.model.ConversationsResponseDto
import zendesk.conversationkit.android.internal.rest.model.CreateConversationRequestDto
import zendesk.conversationkit.android.internal.rest.model.MessageListResponseDto
import zendesk.conversationkit.android.internal.rest.model.MetadataDto
import zendesk.conversationkit.android.internal.rest.model.ProactiveMessageReferralDto
import zendesk.conversationkit.android.internal.rest.model.SendMessageRequestDto
import zendesk.conversationkit.android.internal.rest.model.SendMessageResponseDto
import zendesk.conversationkit.android.internal.rest.model.SendPostbackRequestDto
import zendesk.conversationkit.android.internal.rest.model.UpdateAppUserLocaleDto
import zendesk.conversationkit.android.internal.rest.model.UpdateConversationRequestDto
import zendesk.conversationkit.android.internal.rest.model.UpdatePushTokenDto
import zendesk.conversationkit.android.internal.rest.model.UploadFileResponseDto

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.Part
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.PUT
import retrofit2.http.Query

interface SunshineConversationsApi : UserApi {

    /**
     * This is the only call here without an Authorization header; the caller is identified by the
     * x-smooch-clientid header, and the server returns the new app user.
     */
    @POST("v2/apps/{appId}/appusers")
    @Headers("Content-Type:application/json")
    suspend fun createAppUser(
        @Path("appId") appId: String,
        @Header("x-smooch-clientid") clientId: String,
        @Body body: AppUserRequestDto
    ): AppUserResponseDto

    /**
     * Reads one app user's record, addressed by both appId and appUserId in the path.
     */
    @GET("v2/apps/{appId}/appusers/{appUserId}")
    @Headers("Content-Type:application/json")
    suspend fun getAppUser(
        @Header("Authorization") appJwt: String,
        @Path("appId") appId: String,
        @Path("appUserId") appUserId: String
    ): AppUserResponseDto

    /**
     * The offset is appended as a query string, so offset 20 produces
     * v2/apps/{appId}/appusers/{appUserId}/conversations?offset=20.
     */
    @GET("v2/apps/{appId}/appusers/{appUserId}/conversations")
    @Headers("Content-Type:application/json")
    suspend fun getConversations(
        @Header("Authorization") appJwt: String,
        @Path("appId") appId: String,
        @Path("appUserId") appUserId: String,
        @Query("offset") offset: Int
    ): ConversationsResponseDto

    /**
     * Retrofit formats the Double with toString, so a value of 1.5E9 is sent as before=1.5E9
     * rather than before=1500000000.
     */
    @GET("v2/apps/{appId}/conversations/{conversationId}/messages")
    @Headers("Content-Type:application/json")
    suspend fun getMessages(
        @Header("Authorization") appJwt: String,
        @Path("appId") appId: String,
        @Path("conversationId") conversationId: String,
        @Query("before") before: Double
    ): MessageListResponseDto

    /**
     * A conversation is addressed by appId and conversationId only; no appUserId appears in this
     * path.
     */
    @GET("v2/apps/{appId}/conversations/{conversationId}")
    @Headers("Content-Type:application/json")
    suspend fun getConversation(
        @Header("Authorization") appJwt: String,
        @Path("appId") appId: String,
        @Path("conversationId") conversationId: String
    ): ConversationResponseDto

    /**
     * A conversation is created under the app user's path, unlike the reads and updates, which use
     * the conversation path.
     */
    @POST("v2/apps/{appId}/appusers/{appUserId}/conversations")
    @Headers("Content-Type:application/json")
    suspend fun createConversation(
        @Header("Authorization") appJwt: String,
        @Path("appId") appId: String,
        @Path("appUserId") appUserId: String,
        @Body body: CreateConversationRequestDto
    ): ConversationResponseDto

    /**
     * The request body is sent with PUT to the same path that getConversation reads, and the
     * updated conversation is returned.
     */
    @PUT("v2/apps/{appId}/conversations/{conversationId}")
    @Headers("Content-Type:application/json")
    suspend fun updateConversation(
        @Header("Authorization") appJwt: String,
        @Path("appId") appId: String,
        @Path("conversationId") conversationId: String,
        @Body body: UpdateConversationRequestDto
    ): ConversationResponseDto

    /**
     * The referral is posted to a conversation, and the server's resulting conversation is
     * returned.
     */
    @POST("v2/apps/{appId}/conversations/{conversationId}/referral")
    @Headers("Content-Type:application/json")
    suspend fun sendReferral(
        @Header("Authorization") appJwt: String,
        @Path("appId") appId: String,
        @Path("conversationId") conversationId: String,
        @Body referral: ProactiveMessageReferralDto
    ): ConversationResponseDto

    /**
     * There is no return type, so only success or an exception reaches the caller.
     */
    @POST("v2/apps/{appId}/conversations/{conversationId}/activity")
    @Headers("Content-Type:application/json")
    suspend fun sendActivity(
        @Header("Authorization") appJwt: String,
        @Path("appId") appId: String,
        @Path("conversationId") conversationId: String,
        @Body activity: ActivityDataRequestDto
    )

    /**
     * Like sendActivity, this returns nothing, and the caller learns only whether the request
     * succeeded.
     */
    @POST("v2/apps/{appId}/conversations/{conversationId}/postback")
    @Headers("Content-Type:application/json")
    suspend fun sendPostback(
        @Header("Authorization") appJwt: String,
        @Path("appId") appId: String,
        @Path("conversationId") conversationId: String,
        @Body body: SendPostbackRequestDto
    )

    /**
     * Unlike the other conversation posts, this one returns a response DTO for the sent message.
     */
    @POST("v2/apps/{appId}/conversations/{conversationId}/messages")
    @Headers("Content-Type:application/json")
    suspend fun sendMessage(
        @Header("Authorization") appJwt: String,
        @Path("appId") appId: String,
        @Path("conversationId") conversationId: String,
        @Body messageBody: SendMessageRequestDto
    ): SendMessageResponseDto

    /**
     * This PUT targets the same path that getAppUser reads, carrying only locale data in its body.
     */
    @PUT("v2/apps/{appId}/appusers/{appUserId}")
    @Headers("Content-Type:application/json")
    suspend fun updateAppUserLocale(
        @Header("Authorization") appJwt: String,
        @Path("appId") appId: String,
        @Path("appUserId") appUserId: String,
        @Body localeData: UpdateAppUserLocaleDto
    )

    /**
     * The push token is stored per client, so the clientId path segment picks which of the app
     * user's clients is updated.
     */
    @PUT("v2/apps/{appId}/appusers/{appUserId}/clients/{clientId}")
    @Headers("Content-Type:application/json")
    suspend fun updatePushToken(
        @Header("Authorization") appJwt: String,
        @Path("appId") appId: String,
        @Path("appUserId") appUserId: String,
        @Path("clientId") clientId: String,
        @Body token: UpdatePushTokenDto
    )
    
    @Multipart
    @POST("v2/apps/{appId}/conversations/{conversationId}/files")
    suspend fun uploadFile(
        @Header("Authorization") appJwt: String,
        @Path("appId") appId: String,
        @Path("conversationId") conversationId: String,
        @Part("author") author: AuthorDto,
        @Part("message") metadata: MetadataDto,
        @Part source: MultipartBody.Part
    ): UploadFileResponseDto
}
