package featureflags

/**
 * The remote switches read from the fetched settings.
 */
data class Features(
    val isWebWidgetEnabled: Boolean,
    val isAppEnabled: Boolean,
    val isIntegrationEnabled: Boolean,
)
