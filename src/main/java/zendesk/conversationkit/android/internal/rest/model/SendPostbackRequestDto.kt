/*
 * Request body that pairs a postback with the author sending it.
 */
package zendesk.conversationkit.android.internal.rest.model

data class SendPostbackRequestDto(val author: AuthorDto, val postback: PostbackDto)
