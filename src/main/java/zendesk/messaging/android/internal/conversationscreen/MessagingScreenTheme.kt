package zendesk.messaging.android.internal.conversationscreen

import androidx.appcompat.app.AppCompatActivity
import app.common.ThemeColors
import config.ConversationConfig
import settings.MessagingSettings
import settings.UserColors
import ui.messaging.createMessagingTheme

/**
 * Themes a messaging screen from the settings and the host's colours: its window takes the theme's
 * background and status bar colours (those left unset stay as they are).
 */
internal fun AppCompatActivity.applyMessagingTheme(
    conversationConfig: ConversationConfig,
    messagingSettings: MessagingSettings,
    userColors: UserColors,
    alternateUserColors: UserColors,
): ThemeColors = createMessagingTheme(
    conversationConfig.settingsColors,
    messagingSettings,
    userLightColors = userColors,
    userDarkColors = alternateUserColors,
).also { theme ->
    theme.getBackgroundColor().takeIf { it != 0 }?.let { window.decorView.setBackgroundColor(it) }
    // A colour of 0 counts as unset, so fully transparent black is never applied to the background
    // or the status bar.
    theme.getStatusBarColor().takeIf { it != 0 }?.let { window.statusBarColor = it }
}
