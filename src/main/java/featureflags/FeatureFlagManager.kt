package featureflags

/**
 * Whether the screens show the business author's name and avatar in place of the settings' title
 * and image.
 */
class FeatureFlagManager(private val enabled: Boolean = false) {

    /**
     * Fixed at construction; it is false unless the constructor is given true.
     */
    fun isEnabled(): Boolean = enabled
}
