/*
 * Defines the closed set of actions that describe updates to conversation state, each subtype
 * carrying only the data needed for that update. Because the class is sealed, a `when` over an
 * `Action` can cover every subtype without an else branch. Data-class subtypes compare equal when
 * their properties match, while `object` subtypes carry no data and exist as single instances.
 */
package conversation.action

import lorlavex.api.ConnectionStatus
import sdk.conversation.model.ActivityData
import sdk.conversation.model.ActivityEvent
import sdk.conversation.model.ConversationStartType
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.ProactiveMessage
import zendesk.conversationkit.android.model.User
import zendesk.conversationkit.android.model.UserMerge

/**
 * An action represents a state update within a Conversations system
 */
internal sealed class Action {
    /**
     * Values are typed `Any`, so nothing here checks what kind of value each field holds.
     */
    data class AddConversationFields(val fields: Map<String, Any>) : Action()
    data class AddConversationTags(val tags: List<String>) : Action()
    data class AddProactiveMessage(val proactiveMessage: ProactiveMessage) : Action()
    /**
     * Payload-free actions are singletons, so every dispatch of this action is the same instance.
     */
    object CheckForPersistedUser : Action()

    object ClearConversationFields : Action()

    object ClearConversationTags : Action()
    data class ClearProactiveMessage(val proactiveMessageId: Int) : Action()
    data class ConversationAdded(val conversationId: String) : Action()
    data class ConversationRemoved(val conversationId: String) : Action()
    /**
     * The id defaults to null, so `CreateConversation()` carries no proactive message id; the same
     * default applies to `CreateUser`.
     */
    data class CreateConversation(val proactiveMessageId: Int? = null) : Action()
    data class CreateUser(val proactiveMessageId: Int?= null) : Action()
    data class GetConversation(val conversationId: String) : Action()
    data class GetConversations(val offset: Int) : Action()
    data class GetProactiveMessage(val proactiveMessageId: Int) : Action()
    object LogoutUser : Action()
    data class ActivityEventReceived(val activityEvent: ActivityEvent) : Action()
    data class UserMergeReceived(val data: UserMerge) : Action()
    /**
     * The `Double` timestamp is carried unchanged; any unit or rounding is decided wherever it is
     * read.
     */
    data class LoadMoreMessages(val conversationId: String, val beforeTimestamp: Double) : Action()
    data class LoginUser(val jwt: String) : Action()
    object GetVisitType : Action()
    data class MessageReceived(val conversationId: String, val message: Message) : Action()
    /**
     * Shares its `ConnectionStatus` payload type with `RealtimeConnectionStatusUpdate`, so only
     * the subtype tells the two status sources apart.
     */
    data class NetworkConnectionStatusUpdate(val connectionStatus: ConnectionStatus) : Action()
    object Pause : Action()
    data class PersistedUserRetrieve(val user: User) : Action()
    data class PrepareMessage(val message: Message, val conversationId: String) : Action()
    data class PreparePushToken(val pushToken: String) : Action()
    /**
     * The id is nullable, so a referral can be dispatched without any proactive message.
     */
    data class ProactiveMessageReferral(val conversationId: String, val proactiveMessageId: Int?) : Action()
    data class RealtimeConnectionStatusUpdate(val connectionStatus: ConnectionStatus) : Action()
    data class RefreshConversation(val conversationId: String) : Action()
    data class SendActivityData(val activityData: ActivityData,  val conversationId: String) : Action()
    data class SendMessage(val message: Message, val conversationId: String) : Action()
    data class SendPostbackAction(val conversationId: String, val actionId: String) : Action()
    data class SetVisitType(val visitType: ConversationStartType): Action()
    object StartConnection : Action()
    data class UpdateAppUserLocale(val deviceLocale: String) : Action()
    /**
     * Metadata may be null, which is a separate case from an empty map.
     */
    data class UpdateConversation(val metadata: Map<String, Any>?, val conversationId: String) : Action()
    data class UpdatePushToken(val pushToken: String) : Action()
    object RefreshUser: Action()
}
