package settings

import app.theme.ColorTheme

/**
 * The messaging settings the screens show, built from the fetched settings.
 */
data class MessagingSettings(
    val title: String,
    val description: String,
    val toolbarImageUrl: String,
    val conversationSettings: ConversationSettings,
    val webSettings: WebSettings,
    val lightColors: ColorTheme = ColorTheme(),
    val darkColors: ColorTheme = ColorTheme(),
) {
    /**
     * lightTheme and darkTheme return the stored colours; each defaults to ColorTheme() when none
     * is given.
     */
    fun lightTheme(): ColorTheme = lightColors

    fun darkTheme(): ColorTheme = darkColors
}

class ConversationSettings

class WebSettings
