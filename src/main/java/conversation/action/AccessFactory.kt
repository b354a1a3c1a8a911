/*
 * Builds the two kinds of Access from shared factories and settings. createAppAccess wires an
 * AppProcessor for app-level work. createUserAccess also opens a realtime connection and wires a
 * UserActionProcessor scoped to one user and client. In both, one new conversation data source
 * goes to the processor and into the returned Access, so Access.loadStoredData reads the same
 * storage the processor was given.
 */
package conversation.action

import app.AppProcessor
import lorlavex.api.LorlaVexConfig
import lorlavex.rest.RestClientFactory
import lorlavex.rest.RestClientFiles
import messaging.realtime.RealtimeChannelFactory
import metadata.MetadataManager
import sdk.conversation.model.Config
import zendesk.conversationkit.android.internal.user.UserActionProcessor
import zendesk.conversationkit.android.model.User

internal class AccessFactory(
    private val restClientFactory: RestClientFactory,
    private val sunCoFayeClientFactory: RealtimeChannelFactory,
    private val storageFactory: ConversationKitStorageFactory,
    private val clientDtoProvider: ClientDtoFactory,
    private val restClientFiles: RestClientFiles,
    private val connectivityObserver: ConnectivityObserver,
    private val metadataManager: MetadataManager
) {
    fun createAppAccess(lorlaVexSettings: LorlaVexConfig, config: Config): Access {
        // A fresh data source is made on every call, so two accesses built from this factory do
        // not share a conversation storage instance unless the storage factory hands one back.
        val storage = storageFactory.createConversationDataSource()
        // The rest client and app storage are both keyed by the integration id from the settings.
        // Proactive storage and the metadata manager take no key.
        val appProcessor = AppProcessor(
            lorlaVexSettings,
            config,
            restClientFactory.createRestClient(lorlaVexSettings.integrationId, config.clientVersion),
            clientDtoProvider,
            storageFactory.createAppStorage(lorlaVexSettings.integrationId),
            storage,
            storageFactory.createProactiveStorage(),
            metadataManager
        )
        return AppAccess(
            appProcessor,
            storage
        )
    }

    fun createUserAccess(
        lorlaVexSettings: LorlaVexConfig,
        config: Config,
        user: User,
        clientId: String
    ): Access {
        val storage = storageFactory.createConversationDataSource()
        // The realtime connection comes from the user's own realtimeSettings and realtimeAccess,
        // so each user access gets its own channel.
        val realtimeService = sunCoFayeClientFactory.createConnection(
            user.realtimeSettings,
            user.realtimeAccess
        )
        // The user rest client is scoped to integration id, user id, client version and client id.
        // User storage is keyed by user id, while app storage stays keyed by integration id.
        val userProcessor = UserActionProcessor(
            lorlaVexSettings,
            config,
            user,
            realtimeService,
            restClientFactory.createUserRestClient(
                lorlaVexSettings.integrationId,
                user.id,
                config.clientVersion,
                clientId
            ),
            storageFactory.createUserStorage(user.id),
            storageFactory.createAppStorage(lorlaVexSettings.integrationId),
            storage,
            storageFactory.createProactiveStorage(),
            metadataManager,
            restClientFiles,
            clientDtoProvider,
            connectivityObserver = connectivityObserver
        )

        return UserAccess(
            userProcessor,
            storage
        )
    }
}
