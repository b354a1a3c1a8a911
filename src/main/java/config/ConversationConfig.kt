package config

import featureflags.FeatureFlagManager

/**
 * How the screens are set up: whether the theme takes its colours from the settings, and the feature
 * flags both screens' view models read.
 */
data class ConversationConfig(
    val settingsColors: Boolean = true,
    val featureFlagManager: FeatureFlagManager = FeatureFlagManager(),
)
