package zendesk.conversationkit.android.internal.user

import conversation.action.Action
import conversation.action.ConfigProvider
import conversation.action.ConnectivityObserver
import conversation.action.ConversationDataSource
import conversation.action.ConversationEvent
import conversation.action.NetworkErrors
import lorlavex.api.LorlaVexConfig
import lorlavex.api.LorlaVexException
import lorlavex.api.Result
import lorlavex.proactive.ProactiveMessagingStorage
import lorlavex.rest.UserRestClient
import json.JsonDecodingException
import messaging.realtime.RealtimeChannel
import sdk.conversation.model.Config
import storage.UserStorage
import app.AppStorage
import concurrency.MutexLock
import logging.Logger
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationsPagination
import zendesk.conversationkit.android.model.ProactiveMessage
import zendesk.conversationkit.android.model.User

internal class UserActionProcessor(

    private val config: LorlaVexConfig,

    private val config2: Config,

    private val cache: RealtimeChannel,

    private val api: UserRestClient,

    private val conversationStore: UserStorage,

    private val userStore: AppStorage,

    private val actionDispatcher: ConversationDataSource,

    private val proactiveMessageRepository: ProactiveMessagingStorage,

    private val jwtDecoder: Jwt.JwtDecoder,

    private val actionQueue: ConnectivityObserver
) : ConfigProvider {

    private var user: User
    private val conversations: MutableMap<String, Conversation>

    private val ioDispatcher: MutexLock

    private var initialized: Boolean = false

    private val conversationIdGenerator: MutexLock

    private suspend fun processCreateConversation(action: Action.CreateConversation): ConversationEvent {
        return try {
            handleCreateConversationResult(action)
        } catch (exception: JsonDecodingException) {
            // Decoding failures are caught before the general handler, so a malformed response is
            // always reported as a failed result and never takes the network-error path below.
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

            // Network and retryable errors go to handleActivityError instead of producing a
            // result; any other error is reported as a failure along with the current user.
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
        // newly created, through actionDispatcher.
        return ConversationEvent.CreateUserResult(
            config = config,
            config2 = config2,
            user = Result.Failure(LorlaVexException.Default),
            clientId = actionDispatcher.createClientId()
        )
    }

    private suspend fun processGetConversation(action: Action.GetConversation): ConversationEvent {
        return try {
            val conversation = fetchConversation(action.conversationId)
            // A non-null fetch result sets finishActivity to true. Otherwise the stored
            // conversation is loaded and refreshed, and finishActivity stays false.
            if (conversation != null) {
                ConversationEvent.GetConversationResult(
                    conversationResult = Result.Success(conversation),
                    finishActivity = true
                )
            } else {
                val storeConversation = loadConversation(action.conversationId)
                val conversation = refreshConversation(storeConversation)
                ConversationEvent.GetConversationResult(
                    conversationResult = Result.Success(conversation),
                    finishActivity = false
                )
            }
        } catch (exception: JsonDecodingException) {
            // As with creation, malformed JSON always ends as a failed result with finishActivity
            // false, whatever the network state.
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

    private suspend fun processGetConversations(limit: Int): ConversationEvent {
        // Unlike the other handlers, every error here becomes a failed result, with no logging and
        // no network-error routing.
        return try {
            val pagination = getConversationsFromNetwork(limit)
            ConversationEvent.GetConversationsResult(Result.Success(pagination))
        } catch (error: Throwable) {
            ConversationEvent.GetConversationsResult(Result.Failure(error))
        }
    }

    private suspend fun processGetProactiveMessage(action: Action.GetProactiveMessage): ConversationEvent {
        val proactiveMessage = proactiveMessageRepository.getProactiveMessage(action.proactiveMessageId)
        // A missing id yields a failure event whose message carries that id instead of throwing,
        // so the caller always gets an event back.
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
        return ConversationEvent.GetVisitType(actionDispatcher.getVisitType())
    }

    companion object {
        private const val TAG: String = "UserActionProcessor"
    }
}
