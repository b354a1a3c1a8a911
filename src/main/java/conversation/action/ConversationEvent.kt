/*
 * Defines a closed set of events, each a data holder for the outcome of a conversation operation
 * (user creation, login, logout, message sending, conversation fetches, push token updates) or for
 * a change in connection state. Because the class is sealed, an exhaustive `when` over
 * ConversationEvent must name every subtype, so adding one forces each such `when` to handle it.
 * Most subtypes carry a Result rather than a bare value, and the two connection events share
 * ConnectionStatusProvider so they can be matched together.
 */
package conversation.action

import lorlavex.api.ConnectionStatus
import lorlavex.api.LorlaVexConfig
import lorlavex.api.Result
import sdk.conversation.model.ActivityEvent
import sdk.conversation.model.Config
import sdk.conversation.model.ConversationStartType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationsPagination
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.ProactiveMessage
import zendesk.conversationkit.android.model.User

internal sealed class ConversationEvent {
    data class PushTokenPrepared(val pushToken: String) : ConversationEvent()
    data class RealtimeConnectionChanged(override val connectionStatus: ConnectionStatus) : ConversationEvent(), ConnectionStatusProvider

    data class NetworkConnectionChanged(override val connectionStatus: ConnectionStatus) : ConversationEvent(), ConnectionStatusProvider
    /**
     * The result is typed as Result.Success<Config>, so this event can only be built from a config
     * that is already a success. The user is nullable, so handlers must cover the case where no
     * user is present.
     */
    data class CheckForPersistedUserResult(val user: User?, val lorlaVexSettings: LorlaVexConfig, val result: Result.Success<Config>, val clientId: String) : ConversationEvent()
    /**
     * A singleton with no data, so every use refers to the same instance.
     */
    object IdleState : ConversationEvent()

    // Shared by the events that report a change of connection status.
    interface ConnectionStatusProvider {
        val connectionStatus: ConnectionStatus
    }

    data class ProactiveMessageReferral(val result: Result<Conversation?>, val shouldRefresh: Boolean) : ConversationEvent()

    data class PersistedUserReceived(val user: User) : ConversationEvent()

    /**
     * persistedConversation defaults to null, so callers that leave it out produce an event with
     * no conversation attached.
     */
    data class RefreshUserResult(val result: Result<User>, val persistedConversation: Conversation? = null) : ConversationEvent()

    data class ReAuthenticateUser(val jwt: String) : ConversationEvent()

    /**
     * Result<User?> allows a result that carries no user. pendingPushToken defaults to null when
     * no token is passed.
     */
    data class CreateUserResult(val lorlaVexSettings: LorlaVexConfig, val config: Config, val result: Result<User?>, val clientId: String, val pendingPushToken: String? = null) : ConversationEvent()

    data class LoginUserResult(val lorlaVexSettings: LorlaVexConfig, val config: Config, val result: Result<User?>, val clientId: String) : ConversationEvent()

    data class AlreadyLoggedInResult(val result: Result<User?>) : ConversationEvent()

    data class LogoutUserResult(val lorlaVexSettings: LorlaVexConfig, val config: Config, val result: Result<Any?>) : ConversationEvent()

    data class UserAccessRevoked(val lorlaVexSettings: LorlaVexConfig, val config: Config, val result: Result<Any?>) : ConversationEvent()

    data class GetConversationsResult(val result: Result<ConversationsPagination>) : ConversationEvent()

    data class ConversationRemovedResult(val result: Result<String>) : ConversationEvent()

    data class CreateConversationResult(val conversationResult: Result<Conversation>, val user: User) : ConversationEvent()

    data class ConversationAddedResult(val result: Result<Conversation>) : ConversationEvent()

    /**
     * metadata is nullable, and shouldUpdateConversation is a separate flag carried alongside the
     * message.
     */
    data class MessagePrepared(val message: Message, val conversationId: String, val conversation: Conversation?, val shouldUpdateConversation: Boolean, val metadata: Map<String, Any>?) : ConversationEvent()

    data class SendMessageResult(val result: Result<Message>, val conversationId: String, val message: Message?, val conversation: Conversation?) : ConversationEvent()

    /**
     * The request's conversationId and beforeTimestamp travel with the result, so handlers do not
     * need to look them up again.
     */
    data class LoadMoreMessages(val conversationId: String, val conversation: Conversation?, val beforeTimestamp: Double, val result: Result<List<Message>>) : ConversationEvent()

    data class SendPostbackResult(val result: Result<String>) : ConversationEvent()

    /**
     * finishActivity is carried with the result so the handler can act on it for either outcome.
     */
    data class GetConversationResult(val conversationResult: Result<Conversation>, val finishActivity: Boolean) : ConversationEvent()

    data class RefreshConversationResult(val result: Result<Conversation>) : ConversationEvent()

    data class MessageReceived(val message: Message, val conversationId: String, val conversation: Conversation?) : ConversationEvent()

    data class ActivityEventReceived(val activityEvent: ActivityEvent, val conversation: Conversation?) : ConversationEvent()

    data class GetVisitType(val visitType: ConversationStartType) : ConversationEvent()

    /**
     * The token is kept beside the result, so it is still available when the result is not a
     * success.
     */
    data class PushTokenUpdateResult(val result: Result<Unit>, val pushToken: String) : ConversationEvent()

    data class GetProactiveMessage(val result: Result<ProactiveMessage?>) : ConversationEvent()
}
