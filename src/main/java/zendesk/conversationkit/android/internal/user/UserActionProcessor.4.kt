package zendesk.conversationkit.android.internal.user

import lorlavex.api.LorlaVexConfig
import lorlavex.api.Result
import appstorage.AppStorage
import conversation.action.Action
import conversation.action.ClientDtoFactory
import conversation.action.ConfigProvider
import conversation.action.ConversationDataSource
import conversation.action.ConversationEvent
import messaging.realtime.RealtimeChannel
import kitstorage.LorlaVexStorage
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.Logger
import metadata.MetadataStorage
import lorlavex.rest.UserRestClient
import lorlavex.proactive.ProactiveMessagingStorage
import sdk.conversation.model.Config
import storage.UserStorage
import zendesk.conversationkit.android.internal.rest.user.model.LogoutRequestBody
import zendesk.conversationkit.android.model.AuthenticationState
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.MessageUtils
import zendesk.conversationkit.android.model.User

/**
 * Keeps the current user and a map of conversations by id in memory, and mirrors every change to
 * them into storage.
 */
internal class UserActionProcessor(
    private val config: LorlaVexConfig,
    private val config2: Config,
    private val lorlaVexStorage: LorlaVexStorage,
    private val api: UserRestClient,
    private val conversationStore: UserStorage,
    private val userStore: AppStorage,
    private val actionDispatcher: ConversationDataSource,
    private val proactiveMessageRepository: ProactiveMessagingStorage,
    private val metadataStorage: MetadataStorage,
    private val clientMapper: ClientDtoFactory,
    private val jwtDecoder: Jwt.Decoder,
    private val cache: RealtimeChannel
) : ConfigProvider {

    companion object

    private var initialized = false
    private lateinit var user: User
    private val conversations: MutableMap<String, Conversation> = mutableMapOf()

    private val ioDispatcher = Mutex()
    private val conversationIdGenerator = Mutex()

    /**
     * Only an authenticated user gets a server logout. Any other state just clears local data.
     */
    private suspend fun processLogoutUser(): ConversationEvent.LogoutUserResult {
        val auth = user.authenticationState
        if (auth is AuthenticationState.Authenticated) {
            try {
                val jwt = auth.appId
                val userId = user.appUserId
                val logoutRequestBody = LogoutRequestBody(
                    clientMapper.createClientDto(
                        config.integrationId,
                        actionDispatcher.fetchToken(),
                        actionDispatcher.fetchLocaleString()
                    )
                )
                // The server logout runs before local data is cleared, so the user id and token
                // are still in place. If it throws, nothing is cleared and a failure result is
                // returned.
                api.logout(jwt, userId, logoutRequestBody)
                clearStorageAndDisconnectFromFaye()
                return ConversationEvent.LogoutUserResult(
                    config,
                    config2,
                    handleSendFailure().result
                )
            } catch (ex: Throwable) {
                Logger.error("UserActionProcessor", "Failed to logout the user", ex)
                return ConversationEvent.LogoutUserResult(
                    config,
                    config2,
                    Result.Failure(ex)
                )
            }
        }
        clearStorageAndDisconnectFromFaye()
        return ConversationEvent.LogoutUserResult(
            config,
            config2,
            handleSendFailure().result
        )
    }

    /**
     * Runs under ioDispatcher so that concurrent messages cannot overwrite each other's updates to
     * user and conversations.
     */
    private suspend fun processMessageReceived(action: Action.MessageReceived): ConversationEvent {
        return ioDispatcher.withLock {
            val conversation = fetchConversation(action.conversationId)
            // A message counts as already known when its id matches, or when the same author sent it with this client's token.
            val isEchoMessage = conversation?.messages?.any { message ->
                message.id == action.message.id || message.author.id == action.message.author.id && actionDispatcher.fetchToken() == action.message.externalId
            } == true
            // If the conversation can be fetched, the incoming message is merged with it.
            // Otherwise the message is used unchanged.
            val processedMessage =
                conversation?.let { MessageUtils.merge(action.message, it) } ?: action.message

            if (!isEchoMessage) {
                // The user's copy of this conversation keeps only the newest message. The full
                // message list is kept by the conversation store.
                val newConversations = user.conversations.map {
                    if (it.id == action.conversationId) {
                        it.copy(messages = listOf(processedMessage))
                    } else {
                        it
                    }
                }
                user = user.copy(conversations = newConversations)
                userStore.saveUser(user)

                // When the conversation could not be fetched, nothing goes to the conversation
                // store, and the event may carry a null conversation.
                conversation?.let {
                    val updatedConversation = it.copy(
                        messages = it.messages + processedMessage
                    )
                    conversationStore.saveConversation(updatedConversation)
                    conversations[action.conversationId] = updatedConversation
                }

                return ConversationEvent.MessageReceived(
                    processedMessage,
                    action.conversationId,
                    conversations[action.conversationId]
                )
            }
            // A message that is already known leaves the user, the storage and the map unchanged.
            ConversationEvent.LoggedOutState
        }
    }

    private fun networkConnectionChanged(action: Action.NetworkConnectionStatusUpdate): ConversationEvent {
        return ConversationEvent.NetworkConnectionChanged(action.connectionStatus)
    }

    private fun persistedUserReceived(action: Action.PersistedUserRetrieve): ConversationEvent {
        return ConversationEvent.PersistedUserReceived(action.user)
    }
}
