package zendesk.conversationkit.android.internal.user

import account.UserStorage
import account.authorizationHeader
import lorlavex.api.LorlaVexConfig
import lorlavex.api.Result
import conversation.action.Action.SendMessage
import conversation.action.Action.SendPostbackAction
import conversation.action.ClientDtoFactory
import conversation.action.ConfigProvider
import core.ConnectionMonitor
import conversation.action.ConversationDataSource
import conversation.action.ConversationEvent
import conversation.action.NetworkErrors
import dispatch.IoDispatcher
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeout
import logging.Logger
import persistence.ConversationStore
import messaging.realtime.RealtimeChannel
import lorlavex.rest.UserRestClient
import storage.AppStorage
import util.replaceIfAnyMatch
import za.j_2
import zendesk.conversationkit.android.internal.rest.model.AuthorDto
import zendesk.conversationkit.android.internal.rest.model.PostbackDto
import zendesk.conversationkit.android.internal.rest.model.SendPostbackRequestDto
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.User

/**
 * A class responsible for processing user actions.
 */
internal class UserActionProcessor(
    private val config: LorlaVexConfig,
    private val cache: RealtimeChannel,
    private val conversationStore: ConversationStore,
    private val api: UserRestClient,
    private val userStore: UserStorage,
    private val appStorage: AppStorage,
    private val actionDispatcher: ConversationDataSource,
    private val dispatcher: IoDispatcher,
    private val clientMapper: ClientDtoFactory,
    private val jwtDecoder: Jwt.Decoder,
    private val connectionMonitor: ConnectionMonitor,
    private var user: User
) : ConfigProvider {

    private var initialized = false

    private val conversations: MutableMap<String, Conversation?> = mutableMapOf()

    private val mutex = Mutex()
    private val conversationIdGenerator = Mutex()

    private suspend fun processSendMessage(action: SendMessage): ConversationEvent {
        try {
            val configValue = TimeUnit.MINUTES.toMillis(1)

            // The one-minute limit (60,000 ms) covers both attempts, including the time spent
            // waiting for a connection; expiry throws and is reported as a send failure.
            val messageResponse = withTimeout(configValue) {
                // Retries once when the host could not be resolved
                try {
                    connectionMonitor.awaitConnection()
                    handleSendMessage(action)
                } catch (e: UnknownHostException) {
                    // Only one retry is made; a second UnknownHostException reaches the outer
                    // catch and marks the send as failed.
                    connectionMonitor.awaitConnection()
                    handleSendMessage(action)
                }
            }

            // Fetch, merge and save run under this lock so that two concurrent results for the
            // same conversation cannot each read the old message list and overwrite the other's
            // update; finally releases it even when saving throws.
            conversationIdGenerator.lock(null)

            try {
                val conversation = fetchConversation(action.conversationId)
                if (conversation != null) {
                    // The server's copy replaces the local message with the same id.
                    val updated = conversation.messages.replaceIfAnyMatch(messageResponse) {
                        it.id == action.message.id
                    }

                    val updatedConversation =
                        conversation.copy(messages = updated.sortedWith(compareBy { it.received }))
                    saveConversation(updatedConversation)
                    return ConversationEvent.SendMessageResult(
                        Result.Success(messageResponse),
                        action.conversationId,
                        messageResponse,
                        updatedConversation
                    )
                } else {
                    // With no stored conversation nothing is saved, and LoggedOutState is returned
                    // instead of a send result.
                    return ConversationEvent.LoggedOutState
                }
            } finally {
                conversationIdGenerator.unlock(null)
            }
        } catch (exception: j_2) {
            Logger.e(TAG, "POST request for Sending Message failed to decode malformed JSON response.", exception)
            val conversation = handleSendFailure(action, exception)
            return createSendFailureResult(action, conversation, exception)
        } catch (error: Throwable) {
            Logger.e(TAG, "Failed to send message.", error)
            return when {
                // Unauthorized or forbidden errors go to handleActivityError instead of marking
                // the message as failed.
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
            // user is mutable, so the header reflects whichever user is current when the postback
            // is sent.
            val jwt = user.authorizationHeader()
            // make request
            api.sendPostback(
                jwt,
                action.conversationId,
                SendPostbackRequestDto(
                    AuthorDto(
                        userId = user.id,
                        type = AuthorType.USER.value,
                        client = clientMapper.createClientDto(
                            config.integrationId,
                            actionDispatcher.getClientId(),
                            actionDispatcher.getPushToken()
                        )
                    ),
                    PostbackDto(action.actionId)
                )
            )

            // return success
            return ConversationEvent.SendPostbackResult(Result.Success(action.actionId))
        } catch (error: Throwable) {
            // return failure
            Logger.e(TAG, "POST request to send a Postback failed.", error)
            return ConversationEvent.SendPostbackResult(Result.Failure(error))
        }
    }

    companion object {
        private const val TAG = "UserActionProcessor"
    }
}
