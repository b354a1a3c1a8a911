/*
 * Wraps the conversation client's mutable flows so that consumers can collect the user and
 * conversations but cannot emit into them. The connection status is read on demand.
 */
package state

import conversation.action.ConversationClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import lorlavex.api.ConnectionStatus
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.User

/**
 * Read-only views of the client's state.
 */
internal class ClientStateProvider(private val conversationClient: ConversationClient) {

    val user: StateFlow<User?> = conversationClient.user.asStateFlow()

    /**
     * This is typed as Flow even though it is built as a StateFlow, so callers see no current
     * value property.
     */
    val conversations: Flow<List<Conversation>> = conversationClient.conversations.asStateFlow()

    /**
     * This is read afresh on each access, so it is a snapshot rather than a stream.
     */
    val connectionStatus: ConnectionStatus
        get() = conversationClient.connectionStatus.value
}
