/*
 * Turns each incoming Action into a ConversationEvent for the current user. process moves to the
 * IO dispatcher and hands the action to one handler, which calls the REST client, the realtime
 * channel, the storages, the proactive message storage or the metadata manager, then wraps the
 * outcome in an event. The handlers share three pieces of state: the current user, the
 * conversations map that holds merged message lists in memory, and the reAuthenticationRequested
 * flag. Conversation lookups try memory first, then the conversation store, then the stored user.
 * PrepareMessage puts a message into memory as pending, and SendMessage later replaces the message
 * with the same id by the server's copy. In many handlers, network and authentication failures go
 * through handleActivityError, which can report a lost connection, ask for re-authentication, or
 * revoke access and wipe storage.
 */
package zendesk.conversationkit.android.internal.user

import account.authorizationHeader
import accessibility.mapMatching
import accessibility.replaceIfAnyMatch
import app.conversation.errors.ConversationLimitException
import app.conversation.errors.MultiConversationDisabledException
import com.squareup.moshi.JsonDataException
import conversation.action.Action
import conversation.action.Action.SendMessage
import conversation.action.Action.SendPostbackAction
import conversation.action.ClientDtoFactory
import conversation.action.ActionProcessor
import conversation.action.ConnectivityObserver
import conversation.action.ConversationDataSource
import conversation.action.ConversationEvent
import conversation.action.DispatcherProvider
import conversation.action.NetworkErrors
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import logging.Logger
import lorlavex.api.ConnectionStatus
import lorlavex.api.LorlaVexConfig
import lorlavex.api.LorlaVexException
import lorlavex.api.Result
import lorlavex.api.getOrThrow
import lorlavex.proactive.ProactiveMessagingStorage
import lorlavex.rest.RestClientFiles
import lorlavex.rest.UserRestClient
import messaging.realtime.RealtimeChannel
import metadata.MetadataManager
import zendesk.conversationkit.android.internal.rest.model.StartConversationType
import sdk.conversation.model.ActivityData
import sdk.conversation.model.ActivityEvent
import sdk.conversation.model.Config
import sdk.conversation.model.ConversationDelegate
import storage.AppStorage
import storage.UserStorage
import upload.FileUpload
import upload.UploadFileDto
import zendesk.conversationkit.android.internal.rest.model.ActivityDataDto
import zendesk.conversationkit.android.internal.rest.model.ActivityDataRequestDto
import zendesk.conversationkit.android.internal.rest.model.AuthorDto
import zendesk.conversationkit.android.internal.rest.model.CreateConversationRequestDto
import zendesk.conversationkit.android.internal.rest.model.MetadataDto
import zendesk.conversationkit.android.internal.rest.model.PostbackDto
import zendesk.conversationkit.android.internal.rest.model.ProactiveMessageReferralDto
import zendesk.conversationkit.android.internal.rest.model.SendMessageRequestDto
import zendesk.conversationkit.android.internal.rest.model.SendPostbackRequestDto
import zendesk.conversationkit.android.internal.rest.model.UpdateAppUserLocaleDto
import zendesk.conversationkit.android.internal.rest.model.UpdateConversationRequestDto
import zendesk.conversationkit.android.internal.rest.model.UpdatePushTokenDto
import zendesk.conversationkit.android.internal.rest.user.model.LoginRequestBody
import zendesk.conversationkit.android.internal.rest.user.model.LogoutRequestBody
import zendesk.conversationkit.android.model.Authentication
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationsPagination
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageList
import zendesk.conversationkit.android.model.MessageListMapper
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.MessageUtils
import zendesk.conversationkit.android.model.User
import zendesk.conversationkit.android.model.isSameMessage
import zendesk.conversationkit.android.model.toMessage
import zendesk.conversationkit.android.model.toSendMessageDto
import zendesk.conversationkit.android.model.toConversation
import zendesk.conversationkit.android.model.toUser
import zendesk.conversationkit.android.model.withConversation

/**
 * A class responsible for processing user actions.
 *
 * Keeps the current user and a map of conversations by id in memory, and mirrors every change to
 * them into storage.
 */
internal class UserActionProcessor(
    private val config: LorlaVexConfig,
    private val sunCoConfig: Config,
    user: User,
    private val realtimeChannel: RealtimeChannel,
    private val api: UserRestClient,
    private val conversationStore: UserStorage,
    private val appStorage: AppStorage,
    private val conversationDataSource: ConversationDataSource,
    private val proactiveMessageRepository: ProactiveMessagingStorage,
    private val metadataManager: MetadataManager,
    private val restClientFiles: RestClientFiles,
    private val clientDtoFactory: ClientDtoFactory,
    private val jwtDecoder: Jwt.JwtDecoder = Jwt.JwtDecoder(),
    private val connectivityObserver: ConnectivityObserver,
    private val dispatcherProvider: DispatcherProvider = object : DispatcherProvider {}
) : ActionProcessor {

    // Handlers replace this with a new copy and never change it in place. Each handler that
    // assigns a new copy also passes it to appStorage.saveUser. processConversationAdded saves a
    // changed copy without assigning it here.
    var user: User = user
        private set

    companion object {
        /**
         * Log tag used by most logging calls in this class; some calls pass the same text as a
         * literal instead.
         */
        private const val TAG = "UserActionProcessor"
    }

    /**
     * Set when re-authentication is requested: a login with the JWT already held is then sent
     * anyway. A successful login sets it back to false.
     */
    private var reAuthenticationRequested: Boolean = false

    /**
     * Conversation id to conversation, holding the merged message lists built by
     * refreshConversation.
     * This map is concurrent because process may run calls in parallel on the IO dispatcher.
     */
    private val conversations: MutableMap<String, Conversation> = ConcurrentHashMap()

    // Serializes processMessageReceived, the only user of this lock. Without it, two incoming
    // messages could read the same conversation, and each could write back a list that lacks the
    // other's message.
    private val messageReceivedMutex = Mutex()
    // Held only around the update that follows a send, not around the network request. Several
    // sends can wait on the network at once, while their writes to the conversation and the user
    // happen one at a time.
    private val sendMessageMutex = Mutex()

    // Routes each action to its handler; unknown actions are logged and yield the idle event.
    /**
     * Every action runs on the IO dispatcher.
     */
    @SuppressWarnings("LongMethod", "ComplexMethod")
    override suspend fun process(action: Action): ConversationEvent =
        withContext(dispatcherProvider.ioDispatcher) {
            // Handlers with their own try blocks return failure events. Handlers without one, such
            // as the proactive message, metadata, visit type, prepare and message-received
            // handlers, let their exceptions leave process and reach the caller.
            when (action) {
                is Action.NetworkConnectionStatusUpdate -> networkConnectionChanged(action)
                is Action.StartConnection -> {
                    // The realtime channel is connected before the event is returned, so its new state exists when
                    // IdleState is emitted.
                    realtimeChannel.connect()
                    ConversationEvent.IdleState
                }
                is Action.Pause -> {
                    // Pausing also finishes before IdleState is returned; no other data is carried in the
                    // event.
                    realtimeChannel.disconnect()
                    ConversationEvent.IdleState
                }
                is Action.RealtimeConnectionStatusUpdate -> ConversationEvent.RealtimeConnectionChanged(
                    action.connectionStatus
                )
                is Action.CreateUser -> processCreateUser()
                is Action.RefreshUser -> processRefreshUser()
                is Action.LoginUser -> processLoginUser(action)
                is Action.GetVisitType -> processGetVisitTypeReceived()
                is Action.UpdateAppUserLocale -> processUpdateAppUserLocale(action)
                is Action.ConversationAdded -> processConversationAdded(action.conversationId)
                is Action.ConversationRemoved -> processConversationRemoved(action.conversationId)
                is Action.CreateConversation -> processCreateConversation(action)
                is Action.GetConversation -> processGetConversation(action)
                is Action.UpdateConversation -> processUpdateConversation(action)
                is Action.RefreshConversation -> processRefreshConversation(action)
                is Action.GetConversations -> processGetConversations(action.offset)
                is Action.MessageReceived -> processMessageReceived(action)
                is Action.LoadMoreMessages -> processLoadMoreMessages(action)
                is Action.PrepareMessage -> processPrepareMessage(action)
                is Action.SendMessage -> processSendMessage(action)
                is Action.PreparePushToken -> preparePushToken(action)
                is Action.UpdatePushToken -> updatePushToken(action)
                is Action.SendActivityData -> sendActivityData(action)
                is Action.ActivityEventReceived -> processActivityEventReceived(action)
                is Action.PersistedUserRetrieve -> persistedUserReceived(action)
                is Action.LogoutUser -> processLogoutUser()
                is Action.SetVisitType -> processSetVisitTypeReceived(action)
                is Action.AddProactiveMessage -> processAddProactiveMessage(action)
                is Action.GetProactiveMessage -> processGetProactiveMessage(action)
                is Action.ProactiveMessageReferral -> processProactiveMessageReferral(action)
                is Action.ClearProactiveMessage -> processClearProactiveMessage(action)
                is Action.UserMergeReceived -> checkUserChanged(action)
                is Action.AddConversationFields -> processAddConversationFields(action)
                is Action.AddConversationTags -> processAddConversationTags(action)
                is Action.ClearConversationFields -> processClearConversationFields()
                is Action.ClearConversationTags -> processClearTags()
                is Action.SendPostbackAction -> processSendPostbackAction(action)
                else -> {
                    Logger.warn("UserActionProcessor", "$action cannot be processed.")
                    ConversationEvent.IdleState
                }
            }
        }

    /**
     * Clears a proactive message from storage when an action is indicated
     */
    private suspend fun processClearProactiveMessage(
        action: Action.ClearProactiveMessage
    ): ConversationEvent {
        proactiveMessageRepository.clearProactiveMessage(action.proactiveMessageId)
        // Once the message is cleared, the processor always reports the idle state.
        return ConversationEvent.IdleState
    }

    private suspend fun processClearTags(): ConversationEvent {
        metadataManager.clearTags()
        return ConversationEvent.IdleState
    }

    private suspend fun processConversationAdded(
        conversationId: String
    ): ConversationEvent {
        return try {
            // loadConversation fetches from the network and already writes the result to the
            // conversation store. This handler does not touch the in-memory conversations map.
            val conversation = loadConversation(conversationId)

            conversationStore.saveConversation(conversation)

            // The entry in user.conversations with the same id is swapped for the fetched
            // conversation.
            val updatedConversationsList = user.conversations
                .replaceIfAnyMatch(conversation) {
                    it.id == conversation.id
                }

            // The in-memory user is left unchanged; only the stored copy is updated.
            appStorage.saveUser(user.copy(conversations = updatedConversationsList))

            ConversationEvent.ConversationAddedResult(Result.Success(conversation))
        } catch (error: Throwable) {
            // Any failure, from the request or from storage, becomes a failed
            // ConversationAddedResult rather than going through handleActivityError.
            ConversationEvent.ConversationAddedResult(Result.Failure(error))
        }
    }

    private suspend fun processConversationReadActivity(
        activity: ActivityEvent
    ): ConversationEvent {
        // With no author type, nothing is updated and the idle state is returned instead of
        // an activity event.
        if(activity.authorType == null) {
            return ConversationEvent.IdleState
        }
        val conversationId = activity.conversationId
        // fetchConversation checks memory, then the conversation store, then the stored user. When
        // none of them has the id, nothing is saved, and the event below carries the map's value
        // for the id, which is then null.
        fetchConversation(conversationId)?.let { conversation ->
            val updatedConversation = when (activity.authorType) {
                AuthorType.USER -> {
                    // For a USER read, the participant whose userId equals the author id is reset:
                    // for example, unreadCount 3 becomes 0 and lastReadTimestamp becomes the
                    // activity timestamp. Every other participant is kept as is.
                    val updatedParticipantItems = conversation.participantItems.map { participantItem ->
                        if (participantItem.userId == activity.authorId) {
                            participantItem.copy(unreadCount = 0, lastReadTimestamp = activity.timestamp)
                        } else {
                            participantItem
                        }
                    }
                    // Searches the original participant list and applies the same copy, so
                    // businessReadEvents ends up equal to the reset participant. It is null when
                    // no participant has the author id.
                    val updatedUserBusinessReadEvents = conversation.participantItems.find {
                        it.userId == activity.authorId
                    }?.copy(unreadCount = 0, lastReadTimestamp = activity.timestamp)
                    conversation.copy(
                        businessReadEvents = updatedUserBusinessReadEvents,
                        participantItems = updatedParticipantItems
                    )
                }
                AuthorType.BUSINESS -> {
                    // A BUSINESS read changes only the conversation's own lastReadTimestamp;
                    // participant items stay untouched.
                    conversation.copy(lastReadTimestamp = activity.timestamp)
                }
            }

            // The full updated conversation replaces the user's entry with the same id. If the
            // user has no such entry, the list is unchanged, but the conversation is still saved
            // to the store and the map below.
            val updatedConversationsList = user.conversations
                .map {
                    if (it.id == conversationId) updatedConversation else it
                }

            user = user.copy(conversations = updatedConversationsList)
            appStorage.saveUser(user)
            conversationStore.saveConversation(updatedConversation)
            // The map is written last, so the event built below reads the updated conversation
            // from it.
            conversations[conversationId] = updatedConversation
        }

        return ConversationEvent.ActivityEventReceived(activity, conversations.get(conversationId))
    }

    private suspend fun processConversationRemoved(conversationId: String): ConversationEvent {
        return try {
            // Only the conversation store entry is removed. The in-memory conversations map and
            // user.conversations both keep the conversation.
            conversationStore.removeConversation(conversationId)
            ConversationEvent.ConversationRemovedResult(Result.Success(conversationId))
        } catch (error: Throwable) {
            ConversationEvent.ConversationRemovedResult(Result.Failure(error))
        }
    }

    private suspend fun processCreateConversation(action: Action.CreateConversation): ConversationEvent {
        return try {
            // The JsonDataException branch sits before the Throwable branch. Decoding errors
            // therefore get a plain failure result and never reach handleActivityError.
            handleCreateConversationResult(action)
        } catch (exception: JsonDataException) {
            Logger.error(
                TAG,
                "POST request to create conversation failed to decode malformed JSON response.",
                exception
            )

            ConversationEvent.CreateConversationResult(
                conversationResult = Result.Failure(exception),
                user = user
            )
        } catch (exception: Throwable) {
            Logger.error(TAG, "Failed to create conversation.", exception)

            // Network or retryable errors go to handleActivityError, which yields IdleState unless
            // the error is a socket or authentication exception. In that case the caller receives
            // no CreateConversationResult at all.
            if (NetworkErrors.isNetworkError(exception) || NetworkErrors.isRetryable(exception)) {
                handleActivityError(exception)
            } else {
                ConversationEvent.CreateConversationResult(
                    conversationResult = Result.Failure(exception),
                    user = user
                )
            }
        }
    }

    private suspend fun processCreateUser(): ConversationEvent.CreateUserResult {
        // Always reports a failure with LorlaVexException.Default. Only the client id is
        // newly created, through conversationDataSource.
        return ConversationEvent.CreateUserResult(
            config,
            sunCoConfig,
            Result.Failure(LorlaVexException.Default),
            clientId = conversationDataSource.createClientId()
        )
    }

    private suspend fun processGetConversation(action: Action.GetConversation): ConversationEvent {
        return try {
            // A conversation found in memory, the store or the stored user is returned as is, with
            // finishActivity true and no network call. A copy that came from the stored user may
            // hold only part of its messages.
            val conversation = fetchConversation(action.conversationId)
            if (conversation != null) {
                ConversationEvent.GetConversationResult(
                    conversationResult = Result.Success(conversation),
                    finishActivity = true
                )
            } else {
                // Otherwise the conversation is fetched from the network, which also saves it to
                // the store. refreshConversation then merges it, moves it to the end of
                // user.conversations and stores the user.
                val storeConversation = loadConversation(action.conversationId)
                val conversation = refreshConversation(storeConversation)
                ConversationEvent.GetConversationResult(
                    conversationResult = Result.Success(conversation),
                    finishActivity = false
                )
            }
        } catch (exception: JsonDataException) {
            Logger.error(
                TAG,
                "GET request for Conversation failed to decode malformed JSON response.",
                exception
            )

            ConversationEvent.GetConversationResult(
                conversationResult = Result.Failure(exception),
                finishActivity = false
            )
        } catch (exception: Throwable) {
            Logger.error(TAG, "Failed to get conversation.", exception)

            // Same routing as the create handler: network or retryable errors go to
            // handleActivityError, and may end in IdleState instead of a GetConversationResult.
            if (NetworkErrors.isNetworkError(exception) || NetworkErrors.isRetryable(exception)) {
                handleActivityError(exception)
            } else {
                ConversationEvent.GetConversationResult(
                    conversationResult = Result.Failure(exception),
                    finishActivity = false
                )
            }
        }
    }

    private suspend fun processGetConversations(offset: Int): ConversationEvent {
        return try {
            // The offset is passed on as the page number. The returned conversations are not
            // written to memory or storage.
            val pagination = getConversationsFromNetwork(offset)
            ConversationEvent.GetConversationsResult(Result.Success(pagination))
        } catch (error: Throwable) {
            ConversationEvent.GetConversationsResult(Result.Failure(error))
        }
    }

    private suspend fun processGetProactiveMessage(action: Action.GetProactiveMessage): ConversationEvent {
        val proactiveMessage = proactiveMessageRepository.getProactiveMessage(action.proactiveMessageId)
        // The return inside run exits processGetProactiveMessage itself. A missing id therefore
        // yields a failure holding an IllegalArgumentException, and the success line is never
        // reached.
        proactiveMessage ?: run {
            return ConversationEvent.GetProactiveMessage(
                result = Result.Failure(
                    IllegalArgumentException("Couldn't find proactive message for id ${action.proactiveMessageId}")
                )
            )
        }

        return ConversationEvent.GetProactiveMessage(Result.Success(proactiveMessage))
    }

    private suspend fun processGetVisitTypeReceived(): ConversationEvent {
        return ConversationEvent.GetVisitType(conversationDataSource.getVisitType())
    }

    private suspend fun processLoadMoreMessages(
        action: Action.LoadMoreMessages
    ): ConversationEvent {
        return try {
            // When the conversation is known and has no earlier messages, nothing is requested. An
            // unknown conversation still triggers the request.
            val conversation = fetchConversation(action.conversationId)
            if (conversation != null && !conversation.hasPrevious) {
                return ConversationEvent.IdleState
            }
            val messageList = getMessagesFromNetwork(action.conversationId, action.beforeTimestamp)
            // A page that overlaps messages already held is not merged again
            if (conversation != null && conversation.messages.any { message ->
                    messageList.messages.any { it.id == message.id }
                }
            ) {
                return ConversationEvent.IdleState
            }
            // This mapped list feeds only the user copy below. The map copy further down prepends
            // the fetched page to the raw held messages instead.
            val existingMessages = if (conversation != null) {
                conversation.messages.map { it.withConversation(conversation) }
            } else {
                emptyList()
            }
            // Fetched messages go before the held ones: a page [m1, m2] with held [m3, m4] gives
            // [m1, m2, m3, m4]. A null hasPrevious is stored as false, so the next
            // LoadMoreMessages for this conversation returns IdleState without a request.
            user = user.copy(
                conversations = user.conversations.map {
                    if (it.id == action.conversationId) {
                        it.copy(
                            messages = messageList.messages + existingMessages,
                            hasPrevious = messageList.hasPrevious ?: false
                        )
                    } else {
                        it
                    }
                }
            )
            appStorage.saveUser(user)
            // Memory and the conversation store are updated only when the conversation was known.
            // Otherwise only the stored user changes, and the event carries the map's value, which
            // is null.
            if (conversation != null) {
                val updatedConversation = conversation.copy(
                    messages = messageList.messages + conversation.messages,
                    hasPrevious = messageList.hasPrevious ?: false
                )
                conversationStore.saveConversation(updatedConversation)
                conversations[action.conversationId] = updatedConversation
            }
            // The received value of the first fetched message goes into the event. An empty page
            // makes first() throw after the user has been saved; the Throwable branch turns that
            // into a failure result with 0.0.
            ConversationEvent.LoadMoreMessages(
                action.conversationId,
                conversations[action.conversationId],
                messageList.messages.first().received,
                Result.Success(messageList.messages)
            )
        } catch (ex: JsonDataException) {
            Logger.error(
                "UserActionProcessor",
                "GET request for Messages failed to decode malformed JSON response.",
                ex
            )
            ConversationEvent.LoadMoreMessages(
                action.conversationId,
                conversations[action.conversationId],
                0.0,
                Result.Failure(ex)
            )
        } catch (ex: Throwable) {
            Logger.error("UserActionProcessor", "Failed to get messages.", ex)
            // Only unauthorized and forbidden errors go to handleActivityError here. Network
            // errors give a plain failure result, unlike in most handlers in this class.
            if (!NetworkErrors.isUnauthorized(ex) && !NetworkErrors.isForbidden(ex)) {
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
        // The check compares the JWT text only. The same token, with no re-authentication pending,
        // returns the current user without a request.
        if (user.jwt == action.jwt && !reAuthenticationRequested) {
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
                conversationDataSource.getClientId(),
                conversationDataSource.getPushToken()
            )
            // If the current user has no externalId, the body carries only the user id decoded
            // from the JWT and the client. If it has one, the body also carries the current user's
            // id and externalId.
            val requestBody = if (user.externalId == null) {
                Logger.debug("UserActionProcessor", "Building login request... [merge=false]")
                LoginRequestBody(
                    jwtDecoder.decode(action.jwt).getOrThrow().userId,
                    clientDto
                )
            } else {
                Logger.debug("UserActionProcessor", "Building login request... [merge=true]")
                LoginRequestBody(
                    jwtDecoder.decode(action.jwt).getOrThrow().userId,
                    clientDto,
                    user.id,
                    user.externalId
                )
            }
            val appUserDto = api.login(action.jwt, requestBody)
            // The returned user is built with the app id from sunCoConfig and the new JWT as its
            // authentication.
            val loggedInUser = appUserDto.toUser(
                sunCoConfig.app.id,
                Authentication.Jwt(action.jwt)
            )
            // The new user is saved before it replaces the in-memory one. If saving throws, the
            // old user and the re-authentication flag stay as they were.
            appStorage.saveUser(loggedInUser)
            user = loggedInUser
            // After a login the realtime channel is disconnected; this handler does not reconnect
            // it.
            realtimeChannel.disconnect()
            reAuthenticationRequested = false
            ConversationEvent.LoginUserResult(
                config,
                sunCoConfig,
                Result.Success(user),
                conversationDataSource.getClientId()
            )
        } catch (ex: Exception) {
            // Only Exception is caught here, so an Error thrown during login leaves process
            // instead of becoming a failed LoginUserResult.
            Logger.error("UserActionProcessor", "Failed to login", ex)
            ConversationEvent.LoginUserResult(
                config,
                sunCoConfig,
                Result.Failure(ex),
                conversationDataSource.getClientId()
            )
        }
    }

    private suspend fun processLogoutUser(): ConversationEvent.LogoutUserResult {
        // Only a JWT-authenticated user is logged out on the server. Any other user skips the
        // request and just has storage cleared below.
        val auth = user.authenticationState
        if (auth is Authentication.Jwt) {
            try {
                val jwt = auth.jwt
                val userId = user.id
                val logoutRequestBody = LogoutRequestBody(
                    clientDtoFactory.createClientDto(
                        config.integrationId,
                        conversationDataSource.getClientId(),
                        conversationDataSource.getPushToken()
                    )
                )
                // Storage is cleared only after the server accepts the logout. If the request
                // fails, local data stays and a failure result is returned.
                api.logout(jwt, userId, logoutRequestBody)
                clearStorageAndDisconnectFromFaye()
                return ConversationEvent.LogoutUserResult(
                    config,
                    sunCoConfig,
                    Result.Success(Unit)
                )
            } catch (ex: Throwable) {
                Logger.error("UserActionProcessor", "Failed to logout the user", ex)
                return ConversationEvent.LogoutUserResult(
                    config,
                    sunCoConfig,
                    Result.Failure(ex)
                )
            }
        }
        clearStorageAndDisconnectFromFaye()
        return ConversationEvent.LogoutUserResult(
            config,
            sunCoConfig,
            Result.Success(Unit)
        )
    }

    /**
     * Runs under messageReceivedMutex so that concurrent messages cannot overwrite each other's updates to
     * user and conversations.
     */
    private suspend fun processMessageReceived(action: Action.MessageReceived): ConversationEvent {
        return messageReceivedMutex.withLock {
            // Read inside the lock, so the list checked below is the one this call will extend. In
            // the check below, && binds tighter than ||: an id match alone is enough, while an
            // author match also needs this client's id to equal the message's externalId.
            val conversation = fetchConversation(action.conversationId)
            // A message counts as already known when its id matches, or when the same author sent it with this client's token.
            val isEchoMessage = conversation?.messages?.any { message ->
                message.id == action.message.id || message.author.id == action.message.author.id && conversationDataSource.getClientId() == action.message.externalId
            } == true
            val processedMessage =
                conversation?.let { MessageUtils.merge(action.message, it) } ?: action.message

            if (!isEchoMessage) {
                val newConversations = user.conversations.map {
                    if (it.id == action.conversationId) {
                        // The user's entry keeps only the new message as its message list. The map
                        // and the store below get the whole list with the message appended.
                        it.copy(messages = listOf(processedMessage))
                    } else {
                        it
                    }
                }
                user = user.copy(conversations = newConversations)
                appStorage.saveUser(user)

                // When no conversation was found anywhere, only the user is updated, and the event
                // carries null for the conversation.
                conversation?.let {
                    val updatedConversation = it.copy(
                        messages = it.messages + processedMessage
                    )
                    conversationStore.saveConversation(updatedConversation)
                    conversations[action.conversationId] = updatedConversation
                }

                // withLock is inline, so this return leaves processMessageReceived directly. The
                // lock is still released in withLock's finally.
                return ConversationEvent.MessageReceived(
                    processedMessage,
                    action.conversationId,
                    conversations[action.conversationId]
                )
            }
            // Echoes change nothing and produce IdleState.
            ConversationEvent.IdleState
        }
    }

    private fun networkConnectionChanged(action: Action.NetworkConnectionStatusUpdate): ConversationEvent {
        // Both this and persistedUserReceived pass the action's value straight into an event and
        // do no other work.
        return ConversationEvent.NetworkConnectionChanged(action.connectionStatus)
    }

    private fun persistedUserReceived(action: Action.PersistedUserRetrieve): ConversationEvent {
        return ConversationEvent.PersistedUserReceived(action.user)
    }

    /**
     * Adds the message to its conversation as pending, unless the message is blank
     * or an equal pending message is already in the conversation.
     *
     * @param action Action.PrepareMessage.
     * @return ConversationEvent.
     */
    private suspend fun processPrepareMessage(
        action: Action.PrepareMessage,
    ): ConversationEvent {
        // Only text content counts: blank text such as two spaces is dropped. Any other content
        // type, or a null text, gives false and carries on.
        val isMessageEmpty: Boolean =
            (action.message.content as? MessageContent.Text)?.text?.isBlank() ?: false

        if (isMessageEmpty) {
            // Message is empty and should not be dispatched
            return ConversationEvent.IdleState
        }

        val conversationId = action.conversationId

        // A message for a conversation that cannot be found anywhere is dropped with IdleState.
        val conversation = fetchConversation(conversationId) ?: return ConversationEvent.IdleState

        // Only pending copies count as duplicates. A failed or sent copy that isSameMessage
        // matches does not stop the message from being prepared again.
        val hasDuplicate = conversation.messages.any { savedMessage ->
            isSameMessage(savedMessage, action.message) &&
                    savedMessage.status is MessageStatus.Pending
        }

        if (hasDuplicate) {
            // Message already exists and should not be dispatched again as pending
            return ConversationEvent.IdleState
        }
        // The author id is set to the current user's id. The display name joins given name and
        // surname with a space and is trimmed: a user with only a given name gets that name with
        // no trailing space, and a user with neither gets an empty string.
        val author = action.message
            .author
            .copy(
                id = user.id,
                displayName = "${user.givenName.orEmpty()} ${user.surname.orEmpty()}".trim()
            )

        val preparedMessage = action.message.copy(
            author = author,
            status = MessageStatus.Pending()
        )

        // Replace the matching message with the prepared message and keep the list sorted.
        val updatedConversation = conversation.copy(
            messages = conversation.messages.replaceIfAnyMatch(preparedMessage, MessageIdFilter(action))
                .sortedWith(MessageSortComparator())
        )

        // Only the in-memory map gets the pending message. The conversation store and the stored
        // user are not written here.
        conversations[updatedConversation.id] = updatedConversation

        // shouldUpdateConversation is computed from the conversation's current metadata, and the
        // metadata manager's pending metadata is carried in the event.
        return ConversationEvent.MessagePrepared(
            message = preparedMessage,
            conversationId = action.conversationId,
            conversation = updatedConversation,
            shouldUpdateConversation = metadataManager.shouldUpdateConversation(conversation.metadata),
            metadata = metadataManager.pendingMetadata()
        )
    }

    /**
     * Handles a proactive message referral.
     *
     * @param action Action.ProactiveMessageReferral.
     * @return ConversationEvent.
     */
    private suspend fun processProactiveMessageReferral(
        action: Action.ProactiveMessageReferral,
    ): ConversationEvent {
        return try {
            // createConversationInternal posts the referral and saves the returned conversation to
            // the store. refreshConversation then merges it into memory and updates the user.
            val created = createConversationInternal(action)
            val refreshed = refreshConversation(created)
            ConversationEvent.ProactiveMessageReferral(
                Result.Success(refreshed),
                false
            )
        } catch (e: JsonDataException) {
            Logger.error(
                TAG,
                "Request for proactive message referral failed to decode malformed JSON response.",
                e
            )
            ConversationEvent.ProactiveMessageReferral(
                Result.Failure(e),
                false
            )
        } catch (e: Throwable) {
            Logger.error(TAG, "Failed to process proactive message referral.", e)
            // Here network or timeout errors go to handleActivityError, whereas the create and get
            // handlers check for retryable errors instead of timeouts.
            if (NetworkErrors.isNetworkError(e) || NetworkErrors.isTimeout(e)) {
                handleActivityError(e)
            } else {
                ConversationEvent.ProactiveMessageReferral(
                    Result.Failure(e),
                    false
                )
            }

        }
    }

    /**
     * Refreshes the conversation.
     *
     * @param action Action.RefreshConversation.
     * @return ConversationEvent.
     */
    private suspend fun processRefreshConversation(
        action: Action.RefreshConversation,
    ): ConversationEvent {
        return try {
            // The conversation is fetched from the network on every call, even when a copy is
            // held. The fetch saves it to the store before the merge.
            val conversation = loadConversation(action.conversationId)
            val refreshedConversation = refreshConversation(conversation)
            ConversationEvent.RefreshConversationResult(
                result = Result.Success(refreshedConversation)
            )
        } catch (e: JsonDataException) {
            Logger.error(
                TAG,
                "GET request for Conversation failed to decode malformed JSON response.",
                e
            )
            ConversationEvent.RefreshConversationResult(
                result = Result.Failure(e)
            )
        } catch (e: Throwable) {
            Logger.error(TAG, "Failed to refresh conversation.", e)
            if (NetworkErrors.isNetworkError(e) || NetworkErrors.isTimeout(e)) {
                handleActivityError(e)
            } else {
                ConversationEvent.RefreshConversationResult(
                    result = Result.Failure(e)
                )
            }
        }
    }

    /**
     * Refreshes the user.
     *
     * @return ConversationEvent.
     */
    private suspend fun processRefreshUser(): ConversationEvent {
        return try {
            val appUserResponse = api.getAppUser(user.authorizationHeader())
            // The stored user is replaced by the server copy, but the email and authentication are
            // carried over from the current user and the app id comes from the current config.
            user = appUserResponse.toUser(sunCoConfig.app.id, user.authenticationState, user.email)

            appStorage.saveUser(user)

            // refresh currently active conversation (if exists)
            val refreshedConversation = user.conversations
                .firstOrNull { it.isActive }
                ?.let { fetchConversation(it.id) }
            // The conversation passed along comes from fetchConversation, which reads memory and
            // storage only. It is therefore the locally held copy, or null when no conversation is
            // active or none is held.
            ConversationEvent.RefreshUserResult(Result.Success(user), refreshedConversation)
        } catch (e: JsonDataException) {
            Logger.error(
                TAG,
                "GET request for AppUser failed to decode malformed JSON response.",
                e
            )
            ConversationEvent.RefreshUserResult(Result.Failure(e))
        } catch (e: Throwable) {
            Logger.error(TAG, "Failed to get appUser.", e)
            if (NetworkErrors.isNetworkError(e) || NetworkErrors.isTimeout(e)) {
                handleActivityError(e)
            } else {
                ConversationEvent.RefreshUserResult(Result.Failure(e))
            }
        }
    }

    private suspend fun processSendMessage(action: SendMessage): ConversationEvent {
        try {
            // One minute (60000 ms) bounds both send attempts together with the waits for
            // connectivity. When it runs out, withTimeout throws TimeoutCancellationException,
            // which the Throwable branch below handles as a send failure.
            val sendTimeoutMillis = TimeUnit.MINUTES.toMillis(1)

            val messageResponse = withTimeout(sendTimeoutMillis) {
                // Retries once when the host could not be resolved
                try {
                    // Each attempt waits until the observer reports a connection. Only
                    // UnknownHostException triggers the second attempt, and a second failure of
                    // any kind propagates.
                    connectivityObserver.awaitConnection()
                    handleSendMessage(action)
                } catch (e: UnknownHostException) {
                    connectivityObserver.awaitConnection()
                    handleSendMessage(action)
                }
            }

            // The lock is taken only after the network call returns. The finally below releases
            // it, even on the early returns.
            sendMessageMutex.lock(null)

            try {
                val conversation = fetchConversation(action.conversationId)
                if (conversation != null) {
                    // The local message with the same id as the sent one is replaced by the
                    // server's message, and the list is then sorted by received.
                    val updated = conversation.messages.replaceIfAnyMatch(messageResponse) {
                        it.id == action.message.id
                    }

                    val updatedConversation =
                        conversation.copy(messages = updated.sortedWith(compareBy { it.received }))
                    // saveConversation keeps the whole list in memory and on the user, but writes
                    // only sent messages to the conversation store.
                    saveConversation(updatedConversation)
                    return ConversationEvent.SendMessageResult(
                        Result.Success(messageResponse),
                        action.conversationId,
                        messageResponse,
                        updatedConversation
                    )
                } else {
                    // With no stored conversation nothing is saved, and IdleState is returned
                    // instead of a send result.
                    return ConversationEvent.IdleState
                }
            } finally {
                sendMessageMutex.unlock(null)
            }
        } catch (exception: JsonDataException) {
            Logger.error(TAG, "POST request for Sending Message failed to decode malformed JSON response.", exception)
            // handleSendFailure marks the message failed in memory, while the store copy keeps
            // only sent messages.
            val conversation = handleSendFailure(action, exception)
            return createSendFailureResult(action, conversation, exception)
        } catch (error: Throwable) {
            Logger.error(TAG, "Failed to send message.", error)
            return when {
                // Unauthorized and forbidden errors skip marking the message failed and go
                // straight to handleActivityError.
                NetworkErrors.isUnauthorized(error) || NetworkErrors.isForbidden(error) -> {
                    handleActivityError(error)
                }
                else -> {
                    val conversation = handleSendFailure(action, error)
                    createSendFailureResult(action, conversation, error)
                }
            }
        }
    }

    private suspend fun processSendPostbackAction(action: SendPostbackAction): ConversationEvent {
        try {
            // Everything, including building the authorization header, sits inside the try. Any
            // failure becomes a failed SendPostbackResult; errors here never go through
            // handleActivityError.
            val jwt = user.authorizationHeader()
            // make request
            api.sendPostback(
                jwt,
                action.conversationId,
                SendPostbackRequestDto(
                    AuthorDto(
                        userId = user.id,
                        type = AuthorType.USER.value,
                        client = clientDtoFactory.createClientDto(
                            config.integrationId,
                            conversationDataSource.getClientId(),
                            conversationDataSource.getPushToken()
                        )
                    ),
                    PostbackDto(action.actionId)
                )
            )

            // return success
            return ConversationEvent.SendPostbackResult(Result.Success(action.actionId))
        } catch (error: Throwable) {
            // return failure
            Logger.error(TAG, "POST request to send a Postback failed.", error)
            return ConversationEvent.SendPostbackResult(Result.Failure(error))
        }
    }

    private suspend fun processSetVisitTypeReceived(action: Action.SetVisitType): ConversationEvent {
        // The visit type is stored locally only; no request is made.
        conversationDataSource.setVisitType(action.visitType)
        return ConversationEvent.IdleState
    }

    /**
     * Trigger conversation activity update event
     */
    private fun processTypingActivity(activityEvent: ActivityEvent): ConversationEvent {
        Logger.debug("UserActionProcessor", "Process typing activity: ${activityEvent.activity}")
        // Typing events take the conversation from the in-memory map only, so the event carries
        // null for a conversation not yet loaded into memory.
        return ConversationEvent.ActivityEventReceived(
            activityEvent,
            conversations[activityEvent.conversationId],
        )
    }

    /**
     * Send the locale of the current user to the server
     */
    private suspend fun processUpdateAppUserLocale(action: Action.UpdateAppUserLocale): ConversationEvent {
        // Failures are logged and not rethrown, so a failed locale update still returns
        // IdleState.
        try {
            val sdkInfo = UpdateAppUserLocaleDto(action.deviceLocale)
            api.updateAppUserLocale(
                user.authorizationHeader(),
                sdkInfo
            )
        } catch (e: JsonDataException) {
            // The JsonDataException branch must stay above the Throwable branch, or it would
            // never be reached.
            Logger.error("UserActionProcessor", "PUT request for AppUser failed to decode malformed JSON response.", e)
        } catch (t: Throwable) {
            Logger.error("UserActionProcessor", "Failed to update app user locale.", t)
        }
        return ConversationEvent.IdleState
    }

    /**
     * Update the [Conversation] object in the resources
     */
    private suspend fun processUpdateConversation(action: Action.UpdateConversation): ConversationEvent {
        try {
            val sdkInfo = clientDtoFactory.createClientDto(
                config.integrationId,
                conversationDataSource.getClientId(),
                conversationDataSource.getPushToken()
            )
            // The server's response, converted for the current user, is written to the
            // conversation store only. The memory map and user.conversations keep their old
            // copies, and the handler returns IdleState on success or failure.
            val conversation = api.updateConversation(
                user.authorizationHeader(),
                action.conversationId,
                UpdateConversationRequestDto(
                    sdkInfo,
                    action.metadata
                )
            ).toConversation(user.id)
            conversationStore.saveConversation(conversation)
        } catch (e: JsonDataException) {
            Logger.error(
                "UserActionProcessor",
                "PUT request for updating Conversation failed to decode malformed JSON response.",
                e
            )
        } catch (t: Throwable) {
            Logger.error("UserActionProcessor", "Failed updating Conversation with id = ${action.conversationId}", t)
        }
        return ConversationEvent.IdleState
    }

    // ------------------------------- Re-Authentication Handlers -------------------------------

    /**
     * Request re-authentication when the merged user differs from the current user
     * @param action Action
     */
    private fun checkUserChanged(action: Action.UserMergeReceived): ConversationEvent {
        // When the merged user id differs, the flag is set even if there is no JWT. The next
        // LoginUser then goes ahead despite a matching JWT, and reAuthenticateUser returns
        // IdleState without clearing storage. For example, current id u1 and merged id u2 with a
        // JWT held give ReAuthenticateUser carrying that JWT.
        return if (user.id != action.data.userId) {
            reAuthenticationRequested = true
            user.jwt?.let {
                ConversationEvent.ReAuthenticateUser(it)
            } ?: ConversationEvent.IdleState
        } else {
            ConversationEvent.IdleState
        }
    }

    // Reached through handleActivityError for authentication errors; the flag makes it act once
    // per login.
    private suspend fun reAuthenticateUser(throwable: Throwable): ConversationEvent {
        // Only the first request clears storage and disconnects. Until a login sets the flag back
        // to false, later calls just return IdleState.
        if (reAuthenticationRequested) {
            // Re-authentication was already requested
            return ConversationEvent.IdleState
        }

        reAuthenticationRequested = true
        clearStorageAndDisconnectFromFaye()

        // With a JWT, the caller is asked to re-authenticate with it. With none, revokeUser clears
        // storage and reports UserAccessRevoked carrying the error.
        return user.jwt?.let {
            ConversationEvent.ReAuthenticateUser(it)
        } ?: revokeUser(throwable)
    }

    // ------------------------------ DANGER ZONE ------------------------------

    /**
     * Delete storage and Disconnect socket connection
     */
    private suspend fun revokeUser(throwable: Throwable?): ConversationEvent.UserAccessRevoked {
        // A null error reports success. The only caller in this class passes the error it
        // received, so the result there is a failure.
        clearStorageAndDisconnectFromFaye()
        return ConversationEvent.UserAccessRevoked(
            config,
            sunCoConfig,
            if (throwable != null) Result.Failure(throwable) else Result.Success(Unit),
        )
    }

    private suspend fun buildCreateConversationRequestDto(
        delegate: ConversationDelegate?,
        text: String?,
        optionFields: Map<String, Any>?,
    ): CreateConversationRequestDto {
        // An empty or null text gives CONVERSATION_START, and anything else gives PROACTIVE. For
        // example, a campaign id found for a proactive message makes the new conversation
        // PROACTIVE.
        val startConversationType =
            if (text.isNullOrEmpty()) StartConversationType.CONVERSATION_START else StartConversationType.PROACTIVE
        // Unlike the plain message send, the client here carries the push token.
        return CreateConversationRequestDto(
            delegation = delegate,
            type = startConversationType,
            client = clientDtoFactory.createClientDto(
                integrationId = config.integrationId,
                clientId = conversationDataSource.getClientId(),
                authToken = conversationDataSource.getPushToken(),
            ),
            text = text,
            optionFields = optionFields,
        )
    }

    /* This method disconnects the realtime channel and clears the rest client files and
       any related persistent storage
     */
    private suspend fun clearStorageAndDisconnectFromFaye() {
        // The socket is closed first. The clears then run in order with no try, so if one throws,
        // the stores after it are left as they were.
        realtimeChannel.disconnect()
        restClientFiles.clear()
        conversationStore.clear()
        appStorage.clear()
        proactiveMessageRepository.clear()
    }

    private suspend fun saveConversation(
        conversation: Conversation
    ) {
        // Example: [sent m1, pending m2] puts only [m1] in the conversation store. The map keeps
        // [m1, m2], and the same full conversation is passed to mapMatching for the user's list.
        val messages = conversation.messages.filter { it.status is MessageStatus.Sent }
        val updatedConversation = conversation.copy(messages = messages)
        conversationStore.saveConversation(updatedConversation)
        conversations[conversation.id] = conversation
        val updatedConversations =
            user.conversations.mapMatching(conversation) { it.id == conversation.id }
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
        // authorizationHeader runs before the request is built or sent, so if it fails no network call
        // is made.
        val userId = user.authorizationHeader()
        // The delegate defaults to PERSONAL, and its only caller, handleCreateConversationResult,
        // does not pass one.
        val createConversationRequestDto = buildCreateConversationRequestDto(
            delegate = delegate,
            text = text,
            optionFields = optionFields,
        )

        val conversationDto = api.createConversation(userId, createConversationRequestDto)
        val conversation = conversationDto.toConversation(
                user.id,
        )
        // Only the store is written here. The caller passes the result through refreshConversation
        // to update memory and the user.
        conversationStore.saveConversation(conversation)

        return conversation
    }

    /**
     * Sends user activity data to Conversation Kit.
     */
    private suspend fun sendActivityData(action: Action.SendActivityData): ConversationEvent {
        return try {
            val author = AuthorDto(
                userId = user.id,
                type = AuthorType.USER.value,
                client = clientDtoFactory.createClientDto(
                    integrationId = config.integrationId,
                    clientId = conversationDataSource.getClientId(),
                    authToken = conversationDataSource.getPushToken(),
                ),
            )
            // Only the activity type from the action is sent.
            val activityDataDto = ActivityDataDto(action.activityData.type)
            val activityDataRequestDto = ActivityDataRequestDto(
                author = author,
                activityData = activityDataDto,
            )
            api.sendActivity(
                user.authorizationHeader(),
                action.conversationId,
                activityDataRequestDto,
            )
            ConversationEvent.IdleState
        } catch (e: JsonDataException) {
            Logger.error(
                TAG,
                "POST request for Sending Activity Data failed to decode malformed JSON response.",
                e,
            )
            ConversationEvent.IdleState
        } catch (t: Throwable) {
            Logger.error(TAG, "Failed to send activity data.", t)
            // Only network or timeout failures go to handleActivityError. Any other failure is
            // logged and gives IdleState, the same event a successful send returns.
            if (NetworkErrors.isNetworkError(t) || NetworkErrors.isTimeout(t)) {
                val activityError = handleActivityError(t)
                activityError
            } else {
                ConversationEvent.IdleState
            }
        }
    }

    // File uploads and other content use different endpoints. An upload returns only a message id,
    // so the message is read back through the realtime channel; a plain send returns messages, and
    // the first becomes the result.
    private suspend fun handleSendMessage(action: Action.SendMessage): Message =
        if (action.message.content is MessageContent.FileUpload) {
            val appId = user.authorizationHeader()
            val response = api.uploadFile(
                appId,
                conversationId = action.conversationId,
                fileUpload = createUploadFileRequestDto(
                    action.message.localId,
                    action.message.content
                )
            )
            // The fetched message keeps the local created time and localId. This branch takes the
            // status from the fetched message as is.
            realtimeChannel.fetchMessage(response.messageId)
                .copy(created = action.message.created, localId = action.message.localId)
        } else {
            val appId = user.authorizationHeader()
            val response = api
                .sendMessage(
                    appId,
                    conversationId = action.conversationId,
                    createSendMessageRequestDto(action)
                )

            // The first message of the response is taken and marked Sent. An empty list makes
            // first() throw, which processSendMessage handles as a send failure.
            toMessage(
                response.messages.first(),
                action.message.created,
                action.message.localId
            ).copy(status = MessageStatus.Sent())
        }

    // The conversation from handleSendFailure already has the message marked failed, so the copy
    // found by id carries that status. The action's message is marked failed here only when there
    // is no conversation or no message with that id.
    private fun createSendFailureResult(
        action: Action.SendMessage,
        conversation: Conversation?,
        throwable: Throwable
    ): ConversationEvent =
        Result.Failure(throwable)
            .let { failureResult ->
                // The persisted copy of the message wins; otherwise the outgoing one is marked as failed
                val failedMessage = conversation
                    ?.messages
                    ?.find { message ->
                        message.id == action
                            .message
                            .id
                    } ?: action
                    .message
                    .copy(status = MessageStatus.failed(throwable))

                ConversationEvent.SendMessageResult(
                    result = failureResult,
                    conversationId = action.conversationId,
                    message = failedMessage,
                    conversation = conversation
                )
            }

    // Marks the message with the action's id as failed. Returns null, writing nothing, when the
    // conversation is unknown.
    private suspend fun handleSendFailure(
        action: Action.SendMessage,
        throwable: Throwable
    ): Conversation? =
        transformPersistedConversation(
            conversationId = action.conversationId,
            messageTransform = { message ->
                if (message.id == action.message.id) {
                    message.copy(status = MessageStatus.failed(throwable))
                } else {
                    message
                }
            }
        )

    // The client is built with no push token, and the author metadata carries the message's
    // localId.
    private suspend fun createSendMessageRequestDto(action: Action.SendMessage): SendMessageRequestDto =
        SendMessageRequestDto(
            author = AuthorDto(
                userId = user.id,
                type = AuthorType.USER.value,
                client = clientDtoFactory.createClientDto(
                    config.integrationId,
                    conversationDataSource.getClientId(),
                    null
                ),
                metadata = action.message.localId
            ),
            message = toSendMessageDto(
                action
                    .message
            )
        )

    private suspend fun transformPersistedConversation(
        conversationId: String,
        messageTransform: (Message) -> Message
    ): Conversation? {
        // Null when the conversation is not held anywhere, so nothing is transformed or saved.
        val conversation = fetchConversation(conversationId) ?: return null

        val updatedConversation = conversation.copy(
            messages = conversation
                .messages
                .map(messageTransform::invoke)
        )

        conversationStore.saveConversation(
            conversation = updatedConversation.copy(
                messages = updatedConversation
                    .messages
                    // Don't persist messages which haven't hit the backend yet
                    .filter { message ->
                        message.status is MessageStatus.Sent
                    }
            )
        )

        // Memory keeps the transformed list, failed and pending messages included.
        conversations[conversationId] = updatedConversation

        return updatedConversation
    }

    /**
     * The message's localId is sent as the author metadata, and
     * this client DTO includes the push token, unlike the one for plain sends.
     */
    private suspend fun createUploadFileRequestDto(
        localId: String,
        fileUpload: MessageContent.FileUpload
    ): FileUpload =
        FileUpload(
            data = AuthorDto(
                userId = user.id,
                type = AuthorType.USER.value,
                client = clientDtoFactory.createClientDto(
                    config.integrationId,
                    conversationDataSource.getClientId(),
                    conversationDataSource.getPushToken()
                ),
                metadata = localId
            ),
            metadata = MetadataDto(
                emptyMap()
            ),
            fileUpload = UploadFileDto(
                uri = fileUpload.uri,
                fileName = fileUpload.fileName,
                contentType = fileUpload.contentType,
                fileSize = fileUpload.fileSize
            )
        )

    // Stores the conversation with only its last message on the user, then merges it with the
    // messages held in memory
    private suspend fun refreshConversation(conversation: Conversation): Conversation {
        // The conversation moves to the end of user.conversations with only its last message. A
        // list [a, b, c] refreshed with b becomes [a, c, b].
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
        appStorage.saveUser(user)

        // Memory is read before the map is overwritten at the end, so local details can be carried
        // onto the server's messages.
        val curMessages = conversations[conversation.id]?.messages.orEmpty()

        // Local messages that are still pending or failed
        val unsentMessages = (conversations[conversation.id]?.messages
            ?.filter { msg ->
                (msg.status is MessageStatus.Pending ||
                        msg.status is MessageStatus.Failed)
            })
            .orEmpty()

        // union keeps the server messages first and adds each unsent local message that does not
        // equal one of them. Each message that has a local copy with the same id then takes that
        // copy's timestamp and localId.
        return conversation.messages
            .union(unsentMessages)
            .map { msg ->
                val oldMessage = curMessages.firstOrNull { it.id == msg.id }
                if (oldMessage == null) {
                    msg
                } else if (msg.content is MessageContent.Image && oldMessage.content is MessageContent.FileUpload) {
                    // Keep the local file of the uploaded image
                    msg.copy(
                        timestamp = oldMessage.timestamp,
                        content = msg.content.copy(
                            intermediateContent = oldMessage.content.uri
                        ),
                        localId = oldMessage.localId
                    )
                } else {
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
                // After sorting, server messages s1 (received 10) and s2 (received 20) plus a
                // pending local p (received 15) give [s1, p, s2]. The result replaces the map
                // entry; the conversation store is not written by this method.
                conversations[conversation.id] = it
            }
    }

    // Fetches the conversation for the current user and writes it to the store. The memory map and
    // the user are left to the caller.
    private suspend fun loadConversation(conversationId: String): Conversation {
        val appId: String = user.authorizationHeader()

        return api.getConversation(
            appId,
            conversationId = conversationId
        ).toConversation(user.id)
            .also {
                conversationStore.saveConversation(it)
            }
    }

    private suspend fun updatePushToken(action: Action.UpdatePushToken): ConversationEvent {
        val pushToken = action.pushToken

        return try {
            val appId: String = user.authorizationHeader()
            // The token is registered against this client's id.
            val clientId: String = conversationDataSource.getClientId()

            api.updatePushToken(
                appId,
                clientId = clientId,
                UpdatePushTokenDto(
                    pushId = pushToken,
                    integrationId = config.integrationId
                )
            )
            ConversationEvent.PushTokenUpdateResult(
                result = Result.Success(Unit),
                pushToken = pushToken
            )
        } catch (jsonException: JsonDataException) {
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
            // Network and server errors go to handleActivityError, which gives IdleState unless
            // they are socket or authentication errors. The caller may then get no
            // PushTokenUpdateResult for the token.
            when {
                NetworkErrors.isNetworkError(e) -> handleActivityError(e)
                NetworkErrors.isServerError(e) -> handleActivityError(e)
                else -> ConversationEvent.PushTokenUpdateResult(
                    result = Result.Failure(e),
                    pushToken = pushToken
                )
            }
        }
    }

    private suspend fun getConversationsFromNetwork(page: Int): ConversationsPagination {
        val appUserId: String = user.id
        val appId: String = user.authorizationHeader()

        // This local val shadows the conversations field. The result is only returned and is never
        // put in the map.
        val conversations = api.getConversations(
            appId,
            appUserId = appUserId,
            page
        ).let { response ->
            val hasMore = response.pagination.hasMore
            // Each conversation is converted for the current user id.
            val conversations = response.conversations.map {
                it.toConversation(user.id)
            }
            ConversationsPagination(conversations, hasMore)
        }
        return conversations
    }

    private suspend fun getMessagesFromNetwork(conversationId: String, beforeTimestamp: Double): MessageList {
        val appId: String = user.authorizationHeader()

        return api.getMessages(
            appId,
            conversationId = conversationId,
            beforeTimestamp
        ).let {
            MessageListMapper.toModel(it)
        }
    }

    private suspend fun fetchConversation(conversationId: String): Conversation? {
        // Lookup order is memory, then the conversation store, then the stored user's list. A hit
        // in storage is not copied into memory, and a hit in the stored user may hold only its
        // last message.
        return conversations[conversationId]
            ?: conversationStore.getConversation(conversationId)
            ?: appStorage.getUser()?.conversations?.firstOrNull { it.id == conversationId }
    }

    private suspend fun handleCreateConversationResult(action: Action.CreateConversation): ConversationEvent {
        // With no conversations yet, the multi-conversation checks are skipped entirely.
        val hasExistingConversations = user.conversations.isNotEmpty()

        // Another conversation is only allowed when multiple conversations are enabled and the limit is not reached
        if (hasExistingConversations) {
            val canCreateMoreConversations = sunCoConfig.integration.canUserCreateMoreConversations
            // The multi-conversation setting is checked first. With it off, the result is
            // MultiConversationDisabledException even when the limit is not reached; with it on, a
            // false canUserCreateMoreConversations gives ConversationLimitException.
            if (!sunCoConfig.settings.multiConversationsEnabled) {
                return ConversationEvent.CreateConversationResult(Result.Failure(MultiConversationDisabledException()), user)
            } else if (!canCreateMoreConversations) {
                return ConversationEvent.CreateConversationResult(Result.Failure(ConversationLimitException()), user)
            }
        }

        // A missing proactive message id, or an id with no stored message, gives null text and so
        // a CONVERSATION_START request.
        val campaignData = getProactiveCampaignData(action.proactiveMessageId)
        // All fields held by the metadata manager go into the request as option fields.
        val fields = metadataManager.getAllFields()
        val newConversation = createConversationFromNetwork(text = campaignData, optionFields = fields)
        // The returned conversation is the refreshed one, not the object createConversationFromNetwork
        // produced.
        val updatedConversation = refreshConversation(newConversation)
        return ConversationEvent.CreateConversationResult(Result.Success(updatedConversation), user)
    }

    /**
     * Socket errors go to recovery and authentication errors to re-authentication, or to a revoked
     * access when the user has no JWT to re-authenticate with. Every other error ends in IdleState.
     */
    private suspend fun handleActivityError(e: Throwable) = when {
        // The socket check runs first, so an error that matches both checks goes to recovery.
        NetworkErrors.isSocketException(e) -> recoverFromError(e)
        NetworkErrors.isAuthenticationException(e) -> reAuthenticateUser(e)
        else -> ConversationEvent.IdleState
    }

    // The error itself is not used; the event only reports a disconnected connection.
    private fun recoverFromError(e: Throwable): ConversationEvent =
        ConversationEvent.NetworkConnectionChanged(ConnectionStatus.DISCONNECTED)

    private suspend fun preparePushToken(action: Action.PreparePushToken): ConversationEvent {
        // The token is stored locally only; UpdatePushToken is the action that sends it to the
        // server.
        conversationDataSource.setPushToken(action.pushToken)
        return ConversationEvent.PushTokenPrepared(action.pushToken)
    }

    private suspend fun processActivityEventReceived(action: Action.ActivityEventReceived): ConversationEvent {
        val activityEvent = action.activityEvent
        // Only CONVERSATION_READ updates state. Every other activity is passed on by
        // processTypingActivity.
        return when (activityEvent.activity) {
            ActivityData.CONVERSATION_READ -> processConversationReadActivity(activityEvent)
            else -> processTypingActivity(activityEvent)
        }
    }

    private suspend fun processAddConversationFields(action: Action.AddConversationFields): ConversationEvent {
        // An empty list never reaches the field manager. The result is IdleState whether or
        // not fields were added.
        action.fields.let { fields ->
            if (fields.isNotEmpty()) {
                metadataManager.addFields(fields = fields)
            }
        }
        return ConversationEvent.IdleState
    }

    private suspend fun processAddConversationTags(action: Action.AddConversationTags): ConversationEvent {
        // As with fields, an empty tag list skips the metadata manager, and the result is
        // IdleState either way.
        action.tags.let { tags ->
            if (tags.isNotEmpty()) {
                metadataManager.addTags(tags = tags)
            }
        }
        return ConversationEvent.IdleState
    }

    private suspend fun processAddProactiveMessage(action: Action.AddProactiveMessage): ConversationEvent {
        // The message is stored by id; GetProactiveMessage and the campaign lookups read it back
        // through getProactiveMessage.
        proactiveMessageRepository.setProactiveMessage(action.proactiveMessage)
        return ConversationEvent.IdleState
    }

    private suspend fun processClearConversationFields(): ConversationEvent {
        metadataManager.clearFields()
        return ConversationEvent.IdleState
    }


    private suspend fun createConversationInternal(action: Action.ProactiveMessageReferral): Conversation {
        val appId = user.authorizationHeader()
        // The referral is posted to the conversation id given in the action.
        val conversationId = action.conversationId
        // The campaign id of the stored proactive message, or null, goes into the referral
        // payload.
        val campaignData = getProactiveCampaignData(action.proactiveMessageId)
        val authorId = user.id
        val authorType: String = AuthorType.USER.value
        // The client is built with no auth token. It carries only the configured integration
        // id and the client id.
        val client = clientDtoFactory.createClientDto(
            integrationId = config.integrationId,
            clientId = conversationDataSource.getClientId(),
            authToken = null
        )
        val author = AuthorDto(
            userId = authorId,
            type = authorType,
            client = client
        )
        val payload = ProactiveMessageReferralDto(
            campaignData = campaignData,
            author = author
        )

        val conversationDto = api.sendReferral(
            appId,
            conversationId = conversationId,
            payload
        )

        val conversation = conversationDto.toConversation(authUserId = user.id)

        // Only the store is written. processProactiveMessageReferral then updates memory and the
        // user through refreshConversation.
        conversationStore.saveConversation(conversation = conversation)
        return conversation
    }
    
    private suspend fun getProactiveCampaignData(proactiveMessageId: Int?): String? {
        // A null id skips the storage lookup, and an id with no stored message also yields null.
        return proactiveMessageId?.let { id ->
            proactiveMessageRepository.getProactiveMessage(id)
        }?.campaignId
    }
}
