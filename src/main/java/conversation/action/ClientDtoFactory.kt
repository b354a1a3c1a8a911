/*
 * Builds the ClientDto sent for a client from fixed SDK and host-app details plus per-call ids and
 * token. The nested ClientInfoDto copies host-app fields, and osInfo joins osName and osVersion
 * with one space. For example, name "X" and version "13" give "X 13".
 */
package conversation.action

import zendesk.conversationkit.android.internal.rest.model.ClientDto
import zendesk.conversationkit.android.internal.rest.model.ClientInfoDto

internal class ClientDtoFactory(
    private val sdkVendor: String,
    private val sdkVersion: String,
    private val hostAppInfo: HostAppInfo,
    private val localeString: String
) {
    fun createClientDto(
        integrationId: String,
        clientId: String,
        authToken: String?
    ): ClientDto {
        val clientInfo = ClientInfoDto(
            appId = hostAppInfo.appId,
            appName = hostAppInfo.appName,
            sdkVendor = sdkVendor,
            sdkVersion = sdkVersion,
            osInfo = "${hostAppInfo.osName} ${hostAppInfo.osVersion}",
            model = hostAppInfo.deviceModel,
            deviceVendor = hostAppInfo.deviceManufacturer,
            appVersion = hostAppInfo.appVersion,
            deviceType = hostAppInfo.deviceType,
            locale = localeString
        )
        // The platform is always "android". appId receives the integration id, not the host app
        // id, and capabilities take hostAppInfo.sdkBuild. A null authToken is passed through as
        // null.
        return ClientDto(
            id = clientId,
            platform = "android",
            appId = integrationId,
            authToken = authToken,
            capabilities = hostAppInfo.sdkBuild,
            clientInfo = clientInfo
        )
    }
}
