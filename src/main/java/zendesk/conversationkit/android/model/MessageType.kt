package zendesk.conversationkit.android.model

/**
 * The kind of a message's content.
 */
enum class MessageType {
    TEXT,
    IMAGE,
    FILE,
    /**
     * FILE_UPLOAD is local only; toMessageContent never produces it from server data.
     */
    FILE_UPLOAD,
    FORM,
    FORM_RESPONSE,
    CAROUSEL,
    LOCATION,
    LIST,
    UNSUPPORTED,
}
