package zendesk.conversationkit.android.internal.rest.model

/**
 * Host app and device details sent with the client.
 */
data class ClientInfoDto(
    val appId: String? = null,
    val appName: String? = null,
    val sdkVendor: String? = null,
    val sdkVersion: String? = null,
    val osInfo: String? = null,
    val model: String? = null,
    val deviceVendor: String? = null,
    val appVersion: String? = null,
    val deviceType: String? = null,
    val locale: String? = null
)
