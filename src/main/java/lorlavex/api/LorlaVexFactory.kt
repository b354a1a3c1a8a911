package lorlavex.api

import android.content.Context
import conversation.action.Action
import conversation.action.ClientFactory
import sdk.conversation.model.Config
import state.ClientStateProvider

class LorlaVexFactory private constructor(private val context: Context) {

    suspend fun create(kitConfig: LorlaVexConfig, config: Config): LorlaVex {
        val conversationClient = ClientFactory.create(
            context, config, kitConfig
        ).client.apply {
            // Conversations are cleared on the new client before it is wrapped, so the returned
            // kit does not start from conversations already in that client's state.
            dispatch(Action.ClearConversations)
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
    }
}
