/*
 * Messages of one page; hasPrevious stays null when the server omits it.
 */
package zendesk.conversationkit.android.model

data class MessageList(val messages: List<Message>, val hasPrevious: Boolean?)
