package client

/**
 * What the host app gives the SDK's start: where the settings are fetched from, and its environment.
 */
interface Settings {
    /**
     * Must parse as an HTTP URL; its root also serves field definitions.
     */
    val settingsUrl: String
    val environment: String
}
