package zendesk.conversationkit.android.model

/**
 * A button of a message or carousel item.
 */
sealed class MessageAction {

    /**
     * MessageActionMapper copies id unchanged from the server action.
     */
    abstract val id: String

    /**
     * A quick reply: sends text (and payload) as a message.
     */
    data class Reply(
        override val id: String,
        val text: String,
        val payload: String?,
        val iconUrl: String? = null,
        val metadata: Map<String, Any>? = null
    ) : MessageAction()

    /**
     * Sends the postback actionId to the server; isLoading while that is in flight.
     */
    data class Postback(
        override val id: String,
        val text: String,
        val payload: String?,
        val isLoading: Boolean = false
    ) : MessageAction()
}
