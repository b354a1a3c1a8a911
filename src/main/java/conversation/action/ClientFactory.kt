package conversation.action

import android.content.Context
import android.net.ConnectivityManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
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
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            val restClientFiles = RestClientFiles(context)
            val accessFactory = AccessFactory(
                RestClientFactory(config.app.id, config.baseUrl, restClientFiles),
                RealtimeChannelFactory(scope),
                ConversationKitStorageFactory(context),
                ClientDtoFactory(
                    SDK_VENDOR,
                    config.clientVersion,
                    HostAppInfo.create(context),
                    Locale.getDefault().toLanguageTag()
                ),
                restClientFiles,
                ConnectivityObserver(context.getSystemService(ConnectivityManager::class.java)),
                MetadataManager()
            )
            return ClientFactory(ConversationClient(kitConfig, config, accessFactory))
        }
    }
}
