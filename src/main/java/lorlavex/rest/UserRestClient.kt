/*
 * Binds one appId and appUserId to SunshineConversationsApi, so callers pass only a token and
 * per-call values. Most methods forward appJwt unchanged, but login and logout prefix it with
 * "Bearer ". getConversations and logout take their own appUserId, which shadows the constructor's
 * value. uploadFile gets a File from restClientFiles and streams it through FileRequestBody. It
 * then asks restClientFiles to delete by name, whether the upload succeeds or throws.
 */
package lorlavex.rest

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import upload.FileUpload

import java.io.File

import okio.BufferedSink
import okio.source

import zendesk.conversationkit.android.internal.rest.model.ActivityDataRequestDto
import zendesk.conversationkit.android.internal.rest.model.CreateConversationRequestDto
import zendesk.conversationkit.android.internal.rest.model.ProactiveMessageReferralDto
import zendesk.conversationkit.android.internal.rest.model.SendMessageRequestDto
import zendesk.conversationkit.android.internal.rest.model.SendPostbackRequestDto
import zendesk.conversationkit.android.internal.rest.model.UpdateAppUserLocaleDto
import zendesk.conversationkit.android.internal.rest.model.UpdateConversationRequestDto
import zendesk.conversationkit.android.internal.rest.model.UpdatePushTokenDto
import zendesk.conversationkit.android.internal.rest.model.UploadFileResponseDto
import zendesk.conversationkit.android.internal.rest.user.model.LoginRequestBody
import zendesk.conversationkit.android.internal.rest.user.model.LogoutRequestBody

/**
 * appId goes into every call, while appUserId is used only by the methods that do not take their
 * own appUserId parameter.
 */
internal class UserRestClient(
    private val appId: String,
    private val appUserId: String,
    private val sunshineConversationsApi: SunshineConversationsApi,
    private val restClientFiles: RestClientFiles
) {

    suspend fun createConversation(appJwt: String, dto: CreateConversationRequestDto) =
        sunshineConversationsApi.createConversation(appJwt, appId, appUserId, dto)

    suspend fun getAppUser(appJwt: String) =
        sunshineConversationsApi.getAppUser(appJwt, appId, appUserId)

    suspend fun getConversation(appJwt: String, conversationId: String) =
        sunshineConversationsApi.getConversation(appJwt, appId, conversationId)

    /**
     * The appUserId parameter shadows the property, so this call uses the caller's value, not the
     * one given at construction.
     */
    suspend fun getConversations(appJwt: String, appUserId: String, offset: Int) =
        sunshineConversationsApi.getConversations(appJwt, appId, appUserId, offset)

    suspend fun getMessages(appJwt: String, conversationId: String, before: Double) =
        sunshineConversationsApi.getMessages(appJwt, appId, conversationId, before)

    /**
     * An appJwt of "abc" is sent as "Bearer abc", whereas the other methods send appJwt exactly as
     * received.
     */
    suspend fun login(appJwt: String, requestBody: LoginRequestBody) =
            sunshineConversationsApi.login(appId, "Bearer $appJwt", requestBody)

    /**
     * This adds the same "Bearer " prefix as login and, like getConversations, uses the appUserId
     * passed in rather than the property.
     */
    suspend fun logout(appJwt: String, appUserId: String, requestBody: LogoutRequestBody) =
            sunshineConversationsApi.logout(appId, appUserId, "Bearer $appJwt", requestBody)

    suspend fun sendReferral(appJwt: String, conversationId: String, dto: ProactiveMessageReferralDto) =
            sunshineConversationsApi.sendReferral(appJwt, appId, conversationId, dto)

    suspend fun sendActivity(appJwt: String, conversationId: String, activity: ActivityDataRequestDto) =
        sunshineConversationsApi.sendActivity(appJwt, appId, conversationId, activity)

    suspend fun sendMessage(appJwt: String, conversationId: String, dto: SendMessageRequestDto) =
        sunshineConversationsApi.sendMessage(appJwt, appId, conversationId, dto)

    suspend fun sendPostback(appJwt: String, conversationId: String, dto: SendPostbackRequestDto) =
        sunshineConversationsApi.sendPostback(appJwt, appId, conversationId, dto)

    suspend fun updateAppUserLocale(appJwt: String, localeData: UpdateAppUserLocaleDto) =
        sunshineConversationsApi.updateAppUserLocale(appJwt, appId, appUserId, localeData)

    suspend fun updateConversation(appJwt: String, conversationId: String, dto: UpdateConversationRequestDto) =
            sunshineConversationsApi.updateConversation(appJwt, appId, conversationId, dto)


    suspend fun updatePushToken(appJwt: String, clientId: String, dto: UpdatePushTokenDto) =
        sunshineConversationsApi.updatePushToken(appJwt, appId, appUserId, clientId, dto)

    /**
     * Uploads the file as the multipart "source" part and deletes the local file afterwards.
     */
    suspend fun uploadFile(authorization: String, conversationId: String, fileUpload: FileUpload): UploadFileResponseDto {

        // The File to stream comes from restClientFiles, built from the upload's path and name;
        // the same name is later passed to delete.
        val file = restClientFiles.createFile(fileUpload.file.path, fileUpload.file.name)
        // toMediaType throws on a malformed mime type string, and because this runs before the
        // try, the finally block's delete is not reached in that case.
        val requestBody = FileRequestBody(file, fileUpload.file.mimeType.toMediaType())

        // The part is named "source", and the upload's file name becomes the filename in its
        // Content-Disposition header.
        val source = MultipartBody.Part.createFormData("source", fileUpload.file.name, requestBody)

        return try {
            sunshineConversationsApi.uploadFile(
                authorization,
                appId,
                conversationId,
                fileUpload.author,
                fileUpload.metadata,
                source)
        } finally {
            // The local copy is deleted once the upload is done, whether it succeeded or threw.
            restClientFiles.delete(fileUpload.file.name)
        }
    }

    /**
     * Streams the file from disk when the request is written, instead of loading it into memory
     * first.
     */
    private class FileRequestBody(
        private val file: File,
        private val mediaType: MediaType
    ) : RequestBody() {

        /**
         * The length is read once at construction, so contentLength and writeTo agree even if the
         * file changes later; File.length() also yields 0 for a missing file.
         */
        private val fileLength = file.length()
        // Written instead of the file content when the file length is zero or less.
        private val placeholderBytes = byteArrayOf(0)

        /**
         * A 2048-byte file reports 2048, while an empty or missing file reports 1, the size of
         * placeholderBytes.
         */
        override fun contentLength() = if (fileLength > 0) fileLength else placeholderBytes.size.toLong()

        override fun contentType() = mediaType

        override fun writeTo(sink: BufferedSink) {
            if (fileLength > 0) {
                // use closes the file source after writeAll copies it, even if writing fails.
                file.source().use { source -> sink.writeAll(source) }
            } else {
                // This writes the single zero byte, matching the content length of 1 reported for
                // an empty file.
                sink.write(placeholderBytes)
            }
        }
    }
}
