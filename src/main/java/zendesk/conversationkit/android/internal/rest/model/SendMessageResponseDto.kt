/*
 * The server's reply to a send, holding the resulting messages.
 */
package zendesk.conversationkit.android.internal.rest.model

data class SendMessageResponseDto(val messages: List<MessageDto>)
