/*
 * Combines the fetched messaging settings with the already mapped conversation and web settings
 * into one MessagingSettings, filling gaps in the fetched values.
 */
package messagingsettings

import app.theme.ColorTheme
import settings.ConversationSettings
import settings.MessagingSettings
import settings.WebSettings
import zendesk.android.settings.internal.model.MessagingSettingsDto

internal object MessagingSettingsBuilder {

    /**
     * A missing toolbar image becomes an empty string, and a missing light or dark theme becomes a
     * ColorTheme built with no arguments; title and description pass through unchanged.
     */
    fun build(
        dto: MessagingSettingsDto,
        conversationSettings: ConversationSettings,
        webSettings: WebSettings,
    ): MessagingSettings = MessagingSettings(
        title = dto.title,
        description = dto.description,
        toolbarImageUrl = dto.toolbarImageUrl.orEmpty(),
        conversationSettings = conversationSettings,
        webSettings = webSettings,
        lightColors = dto.lightTheme ?: ColorTheme(),
        darkColors = dto.darkTheme ?: ColorTheme(),
    )
}
