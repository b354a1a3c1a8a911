/*
 * Names, by id, the postback action being sent to the server.
 */
package zendesk.conversationkit.android.internal.rest.model

data class PostbackDto(val actionId: String)
