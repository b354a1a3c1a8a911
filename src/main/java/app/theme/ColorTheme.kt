package app.theme

/**
 * A theme's colours as the settings give them, "#RRGGBB" strings; an empty or unreadable one
 * leaves the bundled colour in place.
 */
data class ColorTheme(
    val primaryColor: String = "",
    val accentColor: String = "",
    val onAccentColor: String = "",
    val backgroundColor: String = "",
    val textColor: String = "",
    val secondaryTextColor: String = "",
    val linkColor: String = "",
    val iconColor: String = "",
    val highlightColor: String = "",
    val hintColor: String = "",
    val rippleColor: String = "",
    val tintColor: String = "",
    val shadowColor: String = "",
    val errorColor: String = "",
    val disabledColor: String = "",
    val placeholderColor: String = "",
    val selectedColor: String = "",
    val dividerColor: String = "",
    val statusBarColor: String = "",
)
