package zendesk.conversationkit.android.internal.user

import conversation.action.Action
import conversation.action.ClientDtoFactory
import actions.ClientInfoProvider
import conversation.action.ConfigProvider
import conversation.action.ConnectivityObserver
import conversation.action.ConversationEvent
import conversation.action.DispatcherProvider
import actions.isNetworkError
import actions.isTimeoutError
import sdk.conversation.model.Config
import sdk.conversation.model.ConversationDelegate
import conversation.fromResponse
import conversation.toConversation
import dispatch.IoDispatcher
import logging.Logger
import lorlavex.proactive.ProactiveMessagingStorage
import messaging.realtime.RealtimeChannel
import request.StartConversationType
import lorlavex.rest.RestClientFiles
import lorlavex.rest.UserRestClient
import lorlavex.api.LorlaVexConfig
import storage.AppStorage
import userstore.UserStorage
import userstore.requestUserId
import util.mapMatching
import za.j_2
import zendesk.conversationkit.android.internal.rest.model.ActivityDataDto
import zendesk.conversationkit.android.internal.rest.model.ActivityDataRequestDto
import zendesk.conversationkit.android.internal.rest.model.AuthorDto
import zendesk.conversationkit.android.internal.rest.model.CreateConversationRequestDto
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.User

// This file shows part of the UserActionProcessor class. This part holds the code that builds
// conversation requests, clears stored state, saves conversations, creates conversations over
// the network and sends activity data. Members it uses that are declared in other parts:
//   private suspend fun handleActivityError(e: Throwable): ConversationEvent
internal class UserActionProcessor(
    private val config: LorlaVexConfig,
    private val api: UserRestClient,
    private val repository: UserStorage,
    private val clientRepository: RestClientFiles,
    private val clientMapper: ClientDtoFactory,
    private val jwtDecoder: Jwt.Decoder,
    private val appStorage: AppStorage,
    private val actionQueue: ConnectivityObserver,
    private val proactiveMessageRepository: ProactiveMessagingStorage,
    private val ioDispatcher: IoDispatcher,
    private val cache: RealtimeChannel,
    private val lorlaVexDispatchers: DispatcherProvider,
    private val lorlaVexSettingsConfig: Config,
    private val actionDispatcher: ClientInfoProvider,
    private var user: User,
) : ConfigProvider {

    companion object {
        private const val TAG = "UserActionProcessor"
    }

    private var isActive: Boolean = false

    private val conversations = mutableMapOf<String, Conversation>()

    private val conversationIdGenerator: ye.a_2 = ye.c_2.a(false)

    private val actionLock: ye.a_2 = ye.c_2.a(false)

    private suspend fun buildCreateConversationRequestDto(
        delegate: ConversationDelegate?,
        text: String?,
        optionFields: Map<String, Any>?,
    ): CreateConversationRequestDto {
        // Null and empty text both give CONVERSATION_START. Any non-empty text, even " ", makes
        // the request PROACTIVE.
        val startConversationType =
            if (text.isNullOrEmpty()) StartConversationType.CONVERSATION_START else StartConversationType.PROACTIVE
        return CreateConversationRequestDto(
            delegation = delegate,
            type = startConversationType,
            client = clientMapper.createClientDto(
                integrationId = config.integrationId,
                userId = actionDispatcher.userId(),
                clientId = actionDispatcher.clientId(),
            ),
            text = text,
            optionFields = optionFields,
        )
    }

    /* This method resets the cache and clears the client repository and
       any related persistent storage
     */
    private suspend fun clearStorageAndDisconnectFromFaye() {
        cache.connect()
        // The stores are cleared one after another. If one clear throws, the stores after it keep
        // their data.
        clientRepository.clear()
        repository.clear()
        appStorage.clear()
        proactiveMessageRepository.clear()
    }

    private suspend fun saveConversation(
        conversation: Conversation
    ) {
        // Only messages with status Sent are written to the repository. For example, three
        // messages with one still pending store two.
        val messages = conversation.messages.filter { it.status is MessageStatus.Sent }
        val updatedConversation = conversation.copy(messages = messages)
        repository.saveConversation(updatedConversation)
        // The in-memory map and the user's conversation list keep the unfiltered conversation,
        // including unsent messages.
        conversations[conversation.id] = conversation
        val updatedConversations =
            user.conversations.mapMatching(conversation) { it.id == conversation.id }
        // The user is reassigned before it is saved, so appStorage and the in-memory user hold the
        // same conversation list.
        user = user.copy(conversations = updatedConversations)
        appStorage.saveUser(user)
    }

    /**
     * Creates a conversation through the network and stores it in the repository.
     */
    private suspend fun createConversationFromNetwork(
        delegate: ConversationDelegate? = ConversationDelegate.PERSONAL,
        text: String? = null,
        optionFields: Map<String, Any>? = null,
    ): Conversation {
        // requestUserId runs before the request is built or sent, so if it fails no network call
        // is made.
        val userId = requestUserId(user)
        val createConversationRequestDto = buildCreateConversationRequestDto(
            delegate = delegate,
            text = text,
            optionFields = optionFields,
        )

        val conversationDto = api.createConversation(userId, createConversationRequestDto)
        val conversation = toConversation(
            fromResponse(
                conversationDto,
                user.id,
            ),
        )
        // Only the repository is written here. The conversations map and the user's list are not
        // updated.
        repository.saveConversation(conversation)

        return conversation
    }

    /**
     * Sends user activity data to Conversation Kit.
     */
    private suspend fun sendActivityData(action: Action.SendActivityData): ConversationEvent {
        return try {
            val author = AuthorDto(
                id = user.id,
                type = AuthorType.USER.value,
                client = clientMapper.createClientDto(
                    integrationId = config.integrationId,
                    userId = actionDispatcher.userId(),
                    clientId = actionDispatcher.clientId(),
                ),
            )
            val activityDataDto = ActivityDataDto(action.activityData.type)
            val activityDataRequestDto = ActivityDataRequestDto(
                author = author,
                activityData = activityDataDto,
            )
            api.sendActivity(
                requestUserId(user),
                action.conversationId,
                activityDataRequestDto,
            )
            ConversationEvent.LoggedOutState
        } catch (e: j_2) {
            Logger.error(
                TAG,
                "POST request for Sending Activity Data failed to decode malformed JSON response.",
                e,
            )
            ConversationEvent.LoggedOutState
        } catch (t: Throwable) {
            Logger.error(TAG, "Failed to send activity data.", t)
            // Only network or timeout failures go to handleActivityError. Any other failure is
            // logged and gives LoggedOutState, the same event a successful send returns.
            if (t.isNetworkError() || t.isTimeoutError()) {
                val activityError = handleActivityError(t)
                // An exception thrown by handleActivityError is not caught here and leaves this
                // method.
                activityError
            } else {
                ConversationEvent.LoggedOutState
            }
        }
    }
}
