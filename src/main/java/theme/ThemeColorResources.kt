/*
 * Gathers the resource ids of the bundled messaging colours into one object, with one id per
 * colour role, so the theme code can name a fallback by role.
 */
package theme

import cc.uat.cdp.yesplay.R

/**
 * The bundled colours the theme falls back to when the settings give none or an unreadable one.
 */
object ThemeColorResources {
    /**
     * Each value here is a colour resource id, not a colour value, so it must be resolved through
     * a context, for example with getColor, before it can be drawn.
     */
    val primaryColor: Int = R.color.messaging_primary_color
    val accentColor: Int = R.color.messaging_accent_color
    val onAccentColor: Int = R.color.messaging_on_accent_color
    val backgroundColor: Int = R.color.messaging_background_color
    val textColor: Int = R.color.messaging_text_color
    val secondaryTextColor: Int = R.color.messaging_secondary_text_color
    val linkColor: Int = R.color.messaging_link_color
    val iconColor: Int = R.color.messaging_icon_color
    val highlightColor: Int = R.color.messaging_highlight_color
    val hintColor: Int = R.color.messaging_hint_color
    val rippleColor: Int = R.color.messaging_ripple_color
    val tintColor: Int = R.color.messaging_tint_color
    val shadowColor: Int = R.color.messaging_shadow_color
    val errorColor: Int = R.color.messaging_error_color
    val disabledColor: Int = R.color.messaging_disabled_color
    val placeholderColor: Int = R.color.messaging_placeholder_color
    val selectedColor: Int = R.color.messaging_selected_color
    val dividerColor: Int = R.color.messaging_divider_color
    val statusBarColor: Int = R.color.messaging_status_bar_color
    val accessoryColor: Int = R.color.messaging_accessory_color
}
