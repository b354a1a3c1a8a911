/*
 * Data classes that the settings JSON is read into: the top-level settings, the messaging settings
 * with default texts and optional themes, and two empty holders for the conversation and web
 * settings.
 */
package zendesk.android.settings.internal.model

import app.theme.ColorTheme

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
    val lightTheme: ColorTheme? = null,
    val darkTheme: ColorTheme? = null,
)

class ConversationSettingsDto

class WebSettingsDto
