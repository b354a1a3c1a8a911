package zendesk.android.settings.internal.model

/**
 * The settings the SDK's start fetches. JSON names are the property names.
 */
data class SettingsDto(
    val enabled: Boolean,
    val sunCoConfig: SunCoConfigDto?,
    val messagingSettings: MessagingSettingsDto,
    val conversationSettings: ConversationSettingsDto,
    val webSettings: WebSettingsDto,
)

data class MessagingSettingsDto(
    val integrationId: String?,
    val enabled: Boolean,
    val title: String = "",
    val description: String = "",
    val toolbarImageUrl: String? = null,
)

class ConversationSettingsDto

class WebSettingsDto
