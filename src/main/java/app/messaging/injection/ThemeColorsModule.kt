package app.messaging.injection

import android.content.Context
import app.common.ThemeColors
import config.ConversationConfig
import settings.MessagingSettings
import settings.UserColors
import ui.messaging.createMessagingTheme

/**
 * The screens' colours: the settings' light or dark theme, the host's colours of that mode winning.
 */
internal class ThemeColorsModule {

    /**
     * Takes alternate colours before user colours, matching ThemeColorsFactory; the named
     * arguments below map user colours to light and alternate to dark.
     */
    fun provideThemeColors(
        conversationConfig: ConversationConfig,
        context: Context,
        messagingSettings: MessagingSettings,
        alternateUserColors: UserColors,
        userColors: UserColors,
    ): ThemeColors = context.createMessagingTheme(
        conversationConfig.settingsColors,
        messagingSettings,
        userLightColors = userColors,
        userDarkColors = alternateUserColors,
    )
}
