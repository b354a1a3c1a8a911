package zendesk.conversationkit.android.internal.user

import conversation.action.Action
import conversation.action.ConfigProvider
import conversation.action.ConnectivityObserver
import conversation.action.ConversationDataSource
import conversation.action.ConversationEvent
import conversation.action.DispatcherProvider
import action.isNetworkError
import action.isServerError
import lorlavex.api.LorlaVexConfig
import lorlavex.api.Result
import dispatch.IoDispatcher
import kotlinx.coroutines.sync.Mutex
import logging.Logger
import conversation.action.ClientDtoFactory
import mapping.ConversationMapper
import persistence.UserStorage
import lorlavex.proactive.ProactiveMessagingStorage
import messaging.realtime.RealtimeChannel
import lorlavex.rest.RestClientFiles
import lorlavex.rest.UserRestClient
import storage.ConversationStorage
import storage.UserIdHelper
import za.j_2
import zendesk.conversationkit.android.internal.rest.model.UpdatePushTokenDto
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationsPagination
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageList
import zendesk.conversationkit.android.model.MessageListMapper
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.User

internal class UserActionProcessor(
    private val config: LorlaVexConfig,
    private val userStore: UserStorage,
    private val conversationStore: ConversationStorage,
    override val dispatcher: IoDispatcher,
    initialUser: User,
    private val api: UserRestClient,
    private val cache: RealtimeChannel,
    private val actionDispatcher: ConversationDataSource,
    private val actionQueue: ConnectivityObserver,
    private val lorlaVexDispatchers: DispatcherProvider,
    private val clientRepository: RestClientFiles,
    private val clientMapper: ClientDtoFactory,
    private val jwtDecoder: Jwt.Decoder,
    private val proactiveMessageRepository: ProactiveMessagingStorage,
) : ConfigProvider {

    private var user: User = initialUser

    private var initialized = false

    /**
     * Conversation id to conversation, holding the merged message lists built by
     * updateConversationInMemory.
     */
    private val conversations = mutableMapOf<String, Conversation>()

    private val conversationIdGenerator: Mutex = Mutex()

    // Stores the conversation with only its last message on the user, then merges it with the
    // messages held in memory
    private suspend fun updateConversationInMemory(conversation: Conversation): Conversation {
        // The user keeps exactly one entry per conversation id, trimmed to its last message. The
        // full message list lives only in the conversations map.
        user = user.copy(
            conversations = user.conversations
                // Filter out previous conversation object with same ID
                .filter { it.id != conversation.id }
                // Add newly updated conversation
                .plus(
                    conversation.copy(
                        messages = conversation.messages.takeLast(1)
                    )
                )
        )
        // The user is persisted on every update, so the stored copy always holds the trimmed
        // conversations, never full histories.
        userStore.saveUser(user)

        val curMessages = conversations[conversation.id]?.messages.orEmpty()

        // Local messages that are still pending or failed
        val pendingUploads = (conversations[conversation.id]?.messages
            ?.filter { msg ->
                (msg.status is MessageStatus.Pending ||
                        msg.status is MessageStatus.Failed)
            })
            .orEmpty()

        // union returns a set, so a pending or failed local message equal to one from the server
        // appears once. Server messages come first, then local uploads not already present.
        return conversation.messages
            .union(pendingUploads)
            .map { msg ->
                val oldMessage = curMessages.firstOrNull { it.id == msg.id }
                if (oldMessage == null) {
                    msg
                } else if (msg.content is MessageContent.Image && oldMessage.content is MessageContent.FileUpload) {
                    // Keep the local file of the uploaded image
                    msg.copy(
                        timestamp = oldMessage.timestamp,
                        content = (msg.content as MessageContent.Image).copy(
                            intermediateContent = (oldMessage.content as MessageContent.FileUpload).file
                        ),
                        localId = oldMessage.localId
                    )
                } else {
                    // A message already held in memory keeps its local timestamp and localId. Only
                    // the other fields come from the new copy.
                    msg.copy(
                        timestamp = oldMessage.timestamp,
                        localId = oldMessage.localId
                    )
                }
            }
            .sortedBy { it.received }
            .let { updatedMessages ->
                conversation.copy(messages = updatedMessages)
            }
            .also {
                conversations[conversation.id] = it
            }
    }

    private suspend fun getConversationFromNetwork(conversationId: String): Conversation {
        val appId: String = UserIdHelper.appId(user)

        return api.getConversation(
            appId = appId,
            conversationId = conversationId
        ).let { ConversationMapper.mapResponse(it, user.id) }
            .let { ConversationMapper.toConversation(it) }.also {
                // The fetched conversation is written to the conversation store only. The
                // in-memory map is left untouched.
                conversationStore.saveConversation(it)
            }
    }

    private suspend fun updatePushToken(action: Action.UpdatePushToken): ConversationEvent {
        val pushToken = action.pushToken

        return try {
            val appId: String = UserIdHelper.appId(user)
            val clientId: String = actionDispatcher.fetchClientId()

            api.updatePushToken(
                appId = appId,
                clientId = clientId,
                updatePushTokenDto = UpdatePushTokenDto(
                    pushId = pushToken,
                    integrationId = config.integrationId
                )
            )
            ConversationEvent.PushTokenUpdateResult(
                result = Result.Success(Unit),
                pushToken = pushToken
            )
        } catch (jsonException: j_2) {
            Logger.error(
                TAG,
                "PUT request for Updating Push Token failed to decode malformed JSON response.",
                jsonException
            )
            ConversationEvent.PushTokenUpdateResult(
                result = Result.Failure(jsonException),
                pushToken = pushToken
            )
        } catch (e: Throwable) {
            Logger.error(TAG, "Failed to update push token.", e)
            // Network and server errors go to handleActivityError instead of being reported as a
            // push token failure. Any other error returns a Failure carrying the same token.
            when {
                e.isNetworkError -> handleActivityError(e)
                e.isServerError -> handleActivityError(e)
                else -> ConversationEvent.PushTokenUpdateResult(
                    result = Result.Failure(e),
                    pushToken = pushToken
                )
            }
        }
    }

    private suspend fun getConversationsFromNetwork(page: Int): ConversationsPagination {
        val appUserId: String = user.id
        val appId: String = UserIdHelper.appId(user)

        val conversations = api.getConversations(
            appId = appId,
            appUserId = appUserId,
            page = page
        ).let { response ->
            val hasMore = response.pagination.hasMore
            val conversations = response.conversations.map {
                ConversationMapper.mapDto(it, user.id).let { dto ->
                    ConversationMapper.toConversation(dto)
                }
            }
            ConversationsPagination(conversations, hasMore)
        }
        return conversations
    }

    private suspend fun getMessagesFromNetwork(conversationId: String, limit: Double): MessageList {
        val appId: String = UserIdHelper.appId(user)

        return api.getMessages(
            appId = appId,
            conversationId = conversationId,
            limit = limit
        ).let {
            MessageListMapper.toModel(it)
        }
    }

    private suspend fun getPersistedConversation(conversationId: String): Conversation? {
        // Lookup order is the in-memory map first, then the conversation store, then the stored
        // user. A result from the stored user carries at most one message.
        return conversations[conversationId]
            ?: conversationStore.getConversation(conversationId)
            ?: userStore.getUser()?.conversations?.firstOrNull { it.id == conversationId }
    }

    companion object {
        internal const val TAG = "UserActionProcessor"
    }
}
