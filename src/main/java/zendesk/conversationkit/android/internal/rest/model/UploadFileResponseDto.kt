/*
 * Upload reply naming the id of the message that was created.
 */
package zendesk.conversationkit.android.internal.rest.model

data class UploadFileResponseDto(val messageId: String)
