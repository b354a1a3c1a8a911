package zendesk.android.settings.internal.model

/**
 * The conversation kit's part of the settings: the app, the integration and the kit's base URL.
 */
data class SunCoConfigDto(
    val app: AppDto?,
    val integration: IntegrationDto?,
    val baseUrl: String,
)

data class AppDto(val id: String, val settings: AppSettingsDto?)

data class AppSettingsDto(val enabled: Boolean, val multiConversationsEnabled: Boolean)

/**
 * canUserSeeConversationList is false when the JSON leaves it out.
 */
data class IntegrationDto(
    val id: String?,
    val enabled: Boolean,
    val canUserCreateMoreConversations: Boolean,
    val canUserSeeConversationList: Boolean = false,
)
