package zendesk.conversationkit.android.model

/**
 * What a message carries; type tells the kind.
 */
sealed class MessageContent(val type: MessageType) {

    /**
     * actions is null when the server sent none, and empty when every action was of an unknown
     * type.
     */
    data class Text(val text: String, val actions: List<MessageAction>? = null) : MessageContent(MessageType.TEXT)

    /**
     * intermediateContent is the local file of an image this device uploaded.
     */
    data class Image(
        val text: String?,
        val mediaUrl: String,
        val mediaType: String?,
        val actions: List<MessageAction>? = null,
        val intermediateContent: String? = null
    ) : MessageContent(MessageType.IMAGE)

    /**
     * mediaSize is null when the server gives none.
     */
    data class File(
        val text: String?,
        val mediaUrl: String,
        val mediaType: String?,
        val mediaSize: Long?
    ) : MessageContent(MessageType.FILE)

    /**
     * A local file waiting to be uploaded; uri is where it is read from.
     */
    data class FileUpload(
        val uri: String,
        val fileName: String,
        val fileSize: Long,
        val contentType: String
    ) : MessageContent(MessageType.FILE_UPLOAD)

    /**
     * blocksChatInput is false when the server leaves it out.
     */
    data class Form(val fields: List<Field>, val blocksChatInput: Boolean) : MessageContent(MessageType.FORM)

    /**
     * The answer to the form message quotedMessageId.
     */
    data class FormResponse(val quotedMessageId: String?, val fields: List<Field>) : MessageContent(MessageType.FORM_RESPONSE)

    /**
     * items keep the server's order.
     */
    data class Carousel(val items: List<MessageItem>) : MessageContent(MessageType.CAROUSEL)

    /**
     * Content of a kind this kit does not show.
     */
    data class Unsupported(val id: String) : MessageContent(MessageType.UNSUPPORTED)
}
