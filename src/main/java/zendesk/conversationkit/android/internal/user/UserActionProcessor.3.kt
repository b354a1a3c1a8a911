package zendesk.conversationkit.android.internal.user

import conversation.action.Action
import core.ActionProcessor
import conversation.action.ClientDtoFactory
import conversation.action.ConnectivityObserver
import conversation.action.ConversationDataSource
import conversation.action.ConversationEvent
import core.isForbiddenError
import core.isUnauthorizedError
import json.MalformedJsonException
import lorlavex.api.LorlaVexConfig
import lorlavex.api.Result
import kit.getOrThrow
import logging.Logger
import lorlavex.proactive.ProactiveMessagingStorage
import messaging.realtime.RealtimeChannel
import lorlavex.rest.RestClientFiles
import lorlavex.rest.UserRestClient
import settings.SettingsRepository
import sdk.conversation.model.Config
import storage.AppStorage
import store.ConversationStorage
import sync.MutexLock
import zendesk.conversationkit.android.internal.rest.user.model.LoginRequestBody
import zendesk.conversationkit.android.model.Authentication
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.User
import zendesk.conversationkit.android.model.toUser
import zendesk.conversationkit.android.model.withConversation

internal class UserActionProcessor(
    private val config: LorlaVexConfig,
    private val configProvider: Config,
    private val realtimeChannel: RealtimeChannel,
    private val api: UserRestClient,
    private val conversationStorage: ConversationStorage,
    private val userStorage: AppStorage,
    private val clientRepository: ConversationDataSource,
    private val proactiveMessagingStorage: ProactiveMessagingStorage,
    private val lorlaVexSettingsRepository: SettingsRepository,
    private val restClientFiles: RestClientFiles,
    private val clientDtoFactory: ClientDtoFactory,
    private val jwtDecoder: Jwt.Decoder,
    private val connectivityObserver: ConnectivityObserver,
    private var user: User,
    private val conversations: MutableMap<String, Conversation>,
) : ActionProcessor {

    companion object

    /**
     * When true, a login with the JWT already held is sent anyway. A successful login sets it back
     * to false.
     */
    private var keepLoggedIn: Boolean = false

    private val processingLock: MutexLock = MutexLock()

    private val storageLock: MutexLock = MutexLock()

    private suspend fun processLoadMoreMessages(
        action: Action.LoadMoreMessages
    ): ConversationEvent {
        return try {
            val conversation = fetchConversation(action.conversationId)
            // A known conversation with no earlier page ends here with no network call. An unknown
            // one (null) is still fetched, but is only written into user.conversations below.
            if (conversation != null && !conversation.hasPrevious) {
                return ConversationEvent.NoOp
            }
            val messageList = getMessagesFromNetwork(action.conversationId, action.beforeTimestamp)
            // A page that overlaps messages already held is not merged again
            if (conversation != null && conversation.messages.any { message ->
                    messageList.messages.any { it.id == message.id }
                }
            ) {
                return ConversationEvent.NoOp
            }
            val existingMessages = if (conversation != null) {
                conversation.messages.map { it.withConversation(conversation) }
            } else {
                emptyList()
            }
            user = user.copy(
                conversations = user.conversations.map {
                    if (it.id == action.conversationId) {
                        // The fetched page holds older messages, so it goes in front of the ones
                        // already held.
                        it.copy(
                            messages = messageList.messages + existingMessages,
                            hasPrevious = messageList.hasPrevious ?: false
                        )
                    } else {
                        it
                    }
                }
            )
            userStorage.storeUser(user)
            if (conversation != null) {
                val updatedConversation = conversation.copy(
                    messages = messageList.messages + conversation.messages,
                    hasPrevious = messageList.hasPrevious ?: false
                )
                conversationStorage.saveConversation(updatedConversation)
                conversations[action.conversationId] = updatedConversation
            }
            ConversationEvent.LoadMoreMessages(
                action.conversationId,
                conversations[action.conversationId],
                messageList.messages.first().received,
                Result.Success(messageList.messages)
            )
        } catch (ex: MalformedJsonException) {
            Logger.error(
                "UserActionProcessor",
                "GET request for Messages failed to decode malformed JSON response.",
                ex
            )
            // 0.0 stands in for the first message's timestamp when the page could not be read.
            ConversationEvent.LoadMoreMessages(
                action.conversationId,
                conversations[action.conversationId],
                0.0,
                Result.Failure(ex)
            )
        } catch (ex: Throwable) {
            Logger.error("UserActionProcessor", "Failed to get messages.", ex)
            // Unauthorized and forbidden errors go to handleActivityError instead of a
            // LoadMoreMessages failure.
            if (!isUnauthorizedError(ex) && !isForbiddenError(ex)) {
                ConversationEvent.LoadMoreMessages(
                    action.conversationId,
                    conversations[action.conversationId],
                    0.0,
                    Result.Failure(ex)
                )
            } else {
                handleActivityError(ex)
            }
        }
    }

    private suspend fun processLoginUser(
        action: Action.LoginUser
    ): ConversationEvent {
        // A repeat login with the same JWT is answered from the current user with no request.
        if (user.jwt == action.jwt && !keepLoggedIn) {
            Logger.info(
                "UserActionProcessor",
                "Login skipped: user with this JWT already logged in"
            )
            return ConversationEvent.AlreadyLoggedInResult(
                Result.Success(user)
            )
        }
        return try {
            val clientDto = clientDtoFactory.createClientDto(
                config.integrationId,
                clientRepository.getClientId(),
                clientRepository.getPushToken()
            )
            // A user with no externalId gets a plain login. Otherwise the current id and
            // externalId go along, as logged by merge=true.
            val requestBody = if (user.externalId == null) {
                Logger.debug("UserActionProcessor", "Building login request... [merge=false]")
                LoginRequestBody(
                    jwtDecoder.decode(action.jwt).getOrThrow().clientId,
                    clientDto
                )
            } else {
                Logger.debug("UserActionProcessor", "Building login request... [merge=true]")
                LoginRequestBody(
                    jwtDecoder.decode(action.jwt).getOrThrow().clientId,
                    clientDto,
                    user.id,
                    user.externalId
                )
            }
            val appUserDto = api.login(action.jwt, requestBody)
            val loggedInUser = appUserDto.toUser(
                configProvider.app.id,
                Authentication.Jwt(action.jwt)
            )
            // The user is stored before the field is set. If storing throws, the in-memory user
            // stays the old one and a failure is returned.
            userStorage.storeUser(loggedInUser)
            user = loggedInUser
            // The channel is disconnected only after the new user is stored and set.
            realtimeChannel.disconnect()
            keepLoggedIn = false
            ConversationEvent.LoginUserResult(
                config,
                configProvider,
                Result.Success(user),
                clientRepository.getClientId()
            )
        } catch (ex: Exception) {
            // Only Exception is caught here, so other Throwables pass up to the caller.
            Logger.error("UserActionProcessor", "Failed to login", ex)
            ConversationEvent.LoginUserResult(
                config,
                configProvider,
                Result.Failure(ex),
                clientRepository.getClientId()
            )
        }
    }
}
