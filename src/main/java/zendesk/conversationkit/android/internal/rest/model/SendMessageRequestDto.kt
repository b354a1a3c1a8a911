/*
 * Request body that pairs a message with its author for sending.
 */
package zendesk.conversationkit.android.internal.rest.model

data class SendMessageRequestDto(val author: AuthorDto, val message: SendMessageDto)
