/*
 * Wires a ConversationClient to its transport, storage, connectivity and metadata parts, and ties
 * the client to two event sources. create makes one IO scope with a SupervisorJob and builds the
 * REST, realtime and storage factories into an AccessFactory. It then creates the client and
 * routes realtime actions and network-state changes into client.dispatch. The factory itself keeps
 * only the finished client.
 */
package conversation.action

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import lorlavex.api.LorlaVexConfig
import lorlavex.rest.RestClientFactory
import lorlavex.rest.RestClientFiles
import messaging.realtime.RealtimeChannelFactory
import metadata.MetadataManager
import sdk.conversation.model.Config
import java.util.Locale

/**
 * Builds a [ConversationClient] and everything it runs on.
 */
internal class ClientFactory private constructor(val client: ConversationClient) {

    companion object {
        private const val SDK_VENDOR = "lorlavex"

        fun create(context: Context, config: Config, kitConfig: LorlaVexConfig): ClientFactory {
            // SupervisorJob keeps one child's failure from cancelling its siblings; the same scope
            // runs the connectivity collector and is handed to the realtime channel factory.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            val restClientFiles = RestClientFiles(context)
            val realtimeChannelFactory = RealtimeChannelFactory(scope)
            val connectivityObserver = ConnectivityObserver(context.getSystemService(ConnectivityManager::class.java))
            val accessFactory = AccessFactory(
                RestClientFactory(config.app.id, config.baseUrl, restClientFiles),
                realtimeChannelFactory,
                ConversationKitStorageFactory(context),
                ClientDtoFactory(
                    SDK_VENDOR,
                    config.clientVersion,
                    createHostAppInfo(context),
                    Locale.getDefault().toLanguageTag()
                ),
                restClientFiles,
                connectivityObserver,
                MetadataManager()
            )
            val client = ConversationClient(kitConfig, config, accessFactory)
            // The realtime channels' incoming events are dispatched like any other action.
            realtimeChannelFactory.onAction = { client.dispatch(it) }
            // So is each change of the device's network.
            scope.launch {
                connectivityObserver.observeNetworkState().collect { client.dispatch(Action.NetworkConnectionStatusUpdate(it)) }
            }
            return ClientFactory(client)
        }

        private fun createHostAppInfo(context: Context): HostAppInfo {
            val packageManager = context.packageManager
            val androidBuild = AndroidBuild.create()
            // Masking screenLayout keeps only the size bits, so LARGE and XLARGE count as tablet
            // while SMALL, NORMAL and UNDEFINED count as phone.
            val screenSize = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
            // A null versionName is sent as an empty string, and sdkBuild is always null here.
            return HostAppInfo(
                appId = context.packageName,
                appName = context.applicationInfo.loadLabel(packageManager).toString(),
                appVersion = packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
                osName = "Android",
                osVersion = androidBuild.deviceOperatingSystemVersion,
                deviceModel = androidBuild.deviceModel,
                deviceManufacturer = androidBuild.deviceManufacturer,
                deviceType = if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) "tablet" else "phone",
                sdkBuild = null
            )
        }
    }
}
