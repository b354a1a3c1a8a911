package defaults

import client.Settings

/**
 * Settings given field by field. Nothing here holds an address: without a settings URL the start
 * fails.
 */
class DefaultSettings(
    override val settingsUrl: String = "",
    override val environment: String = "",
) : Settings
