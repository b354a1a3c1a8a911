/*
 * Builds messaging theme colors by picking the dark or light theme from MessagingSettings, with
 * the matching user colors, and passing them to ThemeColors.apply. Dark mode follows the app-wide
 * AppCompat night mode when that is forced on or off, and otherwise the night bits of the
 * context's configuration.
 */
package ui.messaging

import android.content.Context
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_UNDEFINED
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.appcompat.app.AppCompatDelegate
import app.common.ThemeColors
import settings.MessagingSettings
import settings.UserColors

internal fun Context.createMessagingTheme(
    settingsColors: Boolean,
    messagingSettings: MessagingSettings,
    userLightColors: UserColors,
    userDarkColors: UserColors,
): ThemeColors {
    return if (isDarkMode(this)) {
        ThemeColors.apply(settingsColors, this, messagingSettings.darkTheme(), userDarkColors)
    } else {
        ThemeColors.apply(settingsColors, this, messagingSettings.lightTheme(), userLightColors)
    }
}

private fun isDarkMode(context: Context): Boolean {
    val currentNightMode = AppCompatDelegate.getDefaultNightMode()
    if (currentNightMode == AppCompatDelegate.MODE_NIGHT_YES) return true
    if (currentNightMode == AppCompatDelegate.MODE_NIGHT_NO) return false
    // Masking keeps only the night bits of uiMode, and an undefined or unrecognized value falls
    // back to the light theme.
    return when (context.resources.configuration.uiMode and UI_MODE_NIGHT_MASK) {
        UI_MODE_NIGHT_NO -> false
        UI_MODE_NIGHT_YES -> true
        UI_MODE_NIGHT_UNDEFINED -> false
        else -> false
    }
}
