package zendesk.conversationkit.android.model

/**
 * value is the name sent to and read from the server.
 */
enum class AuthorType(val value: String) {
    USER("user"),
    /**
     * Any server value other than "user" maps to BUSINESS.
     */
    BUSINESS("business"),
}
