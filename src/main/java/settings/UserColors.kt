package settings

/**
 * Colours the host app sets for one mode (light or dark); a given one wins over the settings'.
 */
data class UserColors(
    val accentColor: Int? = null,
    val backgroundColor: Int? = null,
    val secondaryTextColor: Int? = null,
)
