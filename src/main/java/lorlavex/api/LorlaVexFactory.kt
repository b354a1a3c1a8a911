package lorlavex.api

import android.content.Context
import conversation.action.Action
import conversation.action.ClientFactory
import sdk.conversation.model.App
import sdk.conversation.model.AppSettings
import sdk.conversation.model.Config
import sdk.conversation.model.Integration
import state.ClientStateProvider
import zendesk.android.settings.internal.model.SunCoConfigDto

class LorlaVexFactory private constructor(private val context: Context) {

    suspend fun create(kitConfig: LorlaVexConfig, config: Config): LorlaVex {
        val conversationClient = ClientFactory.create(
            context, config, kitConfig
        ).client.apply {
            // The persisted user is looked for on the new client before it is wrapped, so the
            // returned kit starts with that user when there is one.
            dispatch(Action.CheckForPersistedUser)
        }

        return DefaultLorlaVex(
            conversationClient,
            ClientStateProvider(conversationClient)
        )
    }

    companion object {
        fun create(context: Context): LorlaVexFactory {
            return LorlaVexFactory(context)
        }

        /** The kit's version, sent with every request. */
        private const val CLIENT_VERSION = "0.1.0"

        /**
         * The kit's config from the settings' SunCo part; the kit's base URL is the one it names.
         */
        fun buildConfig(dto: SunCoConfigDto): Config = Config(
            app = App(dto.app?.id.orEmpty()),
            baseUrl = dto.baseUrl,
            clientVersion = CLIENT_VERSION,
            settings = AppSettings(dto.app?.settings?.multiConversationsEnabled ?: false),
            integration = Integration(
                dto.integration?.id.orEmpty(),
                dto.integration?.canUserCreateMoreConversations ?: false,
                dto.integration?.canUserSeeConversationList ?: false,
            ),
        )

        /**
         * Creates the kit for [integrationId] in one step.
         */
        suspend fun create(config: Config, integrationId: String, context: Context): LorlaVex =
            create(context).create(LorlaVexConfig.createBuilder(integrationId).build(), config)
    }
}
