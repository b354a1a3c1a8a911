package settings

/**
 * The messaging settings the screens show, built from the fetched settings.
 */
data class MessagingSettings(
    val title: String,
    val description: String,
    val toolbarImageUrl: String?,
    val conversationSettings: ConversationSettings,
    val webSettings: WebSettings,
)

class ConversationSettings

class WebSettings
