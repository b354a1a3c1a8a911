/*
 * Holds one process-wide set of resolved theme colors that apply fills in and the getters read
 * back. For each color, apply uses a user override, the theme's color string, or a bundled color
 * resource, and relies on the private Boolean.getColor helper for the last two. All state lives in
 * private mutable fields of the singleton. Until apply runs, the getters return only transparent,
 * and each later call replaces the earlier values.
 */
package app.common

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import theme.ThemeColorResources
import app.theme.ColorTheme
import settings.UserColors

object ThemeColors {
    /** The one value of this holder, for states made before a theme is applied. */
    val DEFAULT: ThemeColors get() = this

    /**
     * Every color starts as Color.TRANSPARENT, which is 0, so a getter called before apply yields
     * a fully transparent color instead of failing.
     */
    private var primary: Int = Color.TRANSPARENT
    private var accent: Int = Color.TRANSPARENT
    private var surface: Int = Color.TRANSPARENT
    private var onAccent: Int = Color.TRANSPARENT
    private var background: Int = Color.TRANSPARENT
    private var text: Int = Color.TRANSPARENT
    private var secondaryText: Int = Color.TRANSPARENT
    private var hint: Int = Color.TRANSPARENT
    private var ripple: Int = Color.TRANSPARENT
    private var shadow: Int = Color.TRANSPARENT
    private var link: Int = Color.TRANSPARENT
    private var error: Int = Color.TRANSPARENT
    private var disabled: Int = Color.TRANSPARENT
    private var placeholder: Int = Color.TRANSPARENT
    private var icon: Int = Color.TRANSPARENT
    private var tint: Int = Color.TRANSPARENT
    private var selected: Int = Color.TRANSPARENT
    private var highlight: Int = Color.TRANSPARENT
    private var divider: Int = Color.TRANSPARENT
    private var statusBar: Int = Color.TRANSPARENT

    // Parses the theme's color string when enabled, falling back to the bundled color resource.
    private fun Boolean.getColor(context: Context, setting: String, default: Int): Int = try {
        if (this) {
            Color.parseColor(setting)
        } else {
            ContextCompat.getColor(context, default)
        }
    } catch (e: IllegalArgumentException) {
        ContextCompat.getColor(context, default)
    } catch (e: StringIndexOutOfBoundsException) {
        ContextCompat.getColor(context, default)
    }

    /**
     * Writes every field on each call and returns this same object. Nothing is reset first, so the
     * latest call's inputs decide every color. Each field is resolved on its own, so the order of
     * the assignments below does not matter.
     */
    fun apply(
        settingsColors: Boolean,
        context: Context,
        colorTheme: ColorTheme,
        userColors: UserColors,
    ): ThemeColors = apply {
        // Passing true means the theme string is always tried first for primary, onAccent and
        // text, regardless of settingsColors.
        primary = true.getColor(context, colorTheme.primaryColor, ThemeColorResources.primaryColor)
        // A non-null user color wins outright; the theme string is only parsed with settingsColors,
        // otherwise the resource color is used.
        accent = userColors.accentColor ?: settingsColors
            .getColor(context, colorTheme.accentColor, ThemeColorResources.accentColor)
        onAccent = true.getColor(context, colorTheme.onAccentColor, ThemeColorResources.onAccentColor)

        // background and secondaryText follow the accent rule, so a non-null user color is stored
        // as given, with no parsing or fallback.
        background = userColors.backgroundColor ?: settingsColors
            .getColor(context, colorTheme.backgroundColor, ThemeColorResources.backgroundColor)
        text = true.getColor(context, colorTheme.textColor, ThemeColorResources.textColor)
        secondaryText = userColors.secondaryTextColor ?: settingsColors
            .getColor(context, colorTheme.secondaryTextColor, ThemeColorResources.secondaryTextColor)

        // These colors use the theme string only when settingsColors is true; otherwise they
        // always come from resources.
        link = settingsColors.getColor(context, colorTheme.linkColor, ThemeColorResources.linkColor)
        icon = settingsColors.getColor(context, colorTheme.iconColor, ThemeColorResources.iconColor)
        highlight = settingsColors.getColor(context, colorTheme.highlightColor, ThemeColorResources.highlightColor)
        hint = settingsColors.getColor(context, colorTheme.hintColor, ThemeColorResources.hintColor)
        ripple = settingsColors.getColor(context, colorTheme.rippleColor, ThemeColorResources.rippleColor)
        tint = settingsColors.getColor(context, colorTheme.tintColor, ThemeColorResources.tintColor)
        shadow = settingsColors.getColor(context, colorTheme.shadowColor, ThemeColorResources.shadowColor)
        error = settingsColors.getColor(context, colorTheme.errorColor, ThemeColorResources.errorColor)
        disabled = settingsColors.getColor(context, colorTheme.disabledColor, ThemeColorResources.disabledColor)
        placeholder = settingsColors.getColor(context, colorTheme.placeholderColor, ThemeColorResources.placeholderColor)
        selected = settingsColors.getColor(context, colorTheme.selectedColor, ThemeColorResources.selectedColor)
        divider = settingsColors.getColor(context, colorTheme.dividerColor, ThemeColorResources.dividerColor)
        statusBar = settingsColors.getColor(context, colorTheme.statusBarColor, ThemeColorResources.statusBarColor)
    }

    /**
     * The getters only read the fields, so each returns what the most recent apply wrote, or
     * transparent if apply has not run.
     */
    fun getTextColor(): Int = text

    fun getLinkColor(): Int = link

    fun getHintColor(): Int = hint

    fun getErrorColor(): Int = error

    fun getRippleColor(): Int = ripple

    fun getIconColor(): Int = icon

    fun getDisabledColor(): Int = disabled

    fun getPlaceholderColor(): Int = placeholder

    fun getSelectedColor(): Int = selected

    fun getHighlightColor(): Int = highlight

    fun getStatusBarColor(): Int = statusBar

    fun getSecondaryTextColor(): Int = secondaryText

    fun getTintColor(): Int = tint

    fun getPrimaryColor(): Int = primary

    fun getAccentColor(): Int = accent

    fun getOnAccentColor(): Int = onAccent

    fun getBackgroundColor(): Int = background
}
