package conversation.action

/**
 * The host app and device, as sent in each request's client info. sdkBuild goes out as the
 * client's capabilities.
 */
internal data class HostAppInfo(
    val appId: String,
    val appName: String,
    val appVersion: String,
    val osName: String,
    val osVersion: String,
    val deviceModel: String,
    val deviceManufacturer: String,
    val deviceType: String,
    val sdkBuild: String?
)
