/*
 * Lists the closed set of events the kit hands to an EventListener, so a when over them can cover
 * every case without an else branch. Outcomes come in two forms: as a Success/Failure pair of
 * classes, where the failure carries a Throwable, or as one class holding this package's
 * Result<Unit>. Message events also carry the id of their conversation.
 */
package lorlavex.api

import sdk.conversation.model.ActivityEvent
import sdk.conversation.model.ProactiveEvent
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.User

sealed class LorlaVexEvent {

    data class MessageReceived(val message: Message, val conversationId: String) : LorlaVexEvent()

    data class MessageUpdated(val message: Message, val conversationId: String) : LorlaVexEvent()

    data class ConversationAddedSuccess(val conversation: Conversation) : LorlaVexEvent()

    /**
     * A failed add carries only the cause, since no conversation exists to report.
     */
    data class ConversationAddedFailure(val cause: Throwable) : LorlaVexEvent()

    data class ConversationUpdated(val conversation: Conversation) : LorlaVexEvent()

    data class ConversationRemovedSuccess(val conversationId: String) : LorlaVexEvent()

    data class ConversationRemovedFailure(val cause: Throwable) : LorlaVexEvent()

    data class ConnectionStatusChanged(val connectionStatus: ConnectionStatus) : LorlaVexEvent()

    data class PushTokenPrepared(val pushNotificationToken: String) : LorlaVexEvent()

    /**
     * The token travels with the outcome, so a listener can match the result to the token it
     * concerns.
     */
    data class PushTokenUpdateResult(val result: Result<Unit>, val pushNotificationToken: String) :
        LorlaVexEvent()

    data class UserAccessRevoked(val cause: Throwable) : LorlaVexEvent()

    data class PersistedUserReceived(val user: User) : LorlaVexEvent()

    data class UserUpdated(val user: User) : LorlaVexEvent()

    /**
     * Delivers a batch of messages together with the id of the conversation they belong to.
     */
    data class LoadMoreMessages(val listOfMessages: List<Message>, val conversationId: String) : LorlaVexEvent()

    data class PostbackSuccess(val actionId: String) : LorlaVexEvent()

    data class PostbackFailure(val cause: Throwable) : LorlaVexEvent()

    data class LogoutUserCompleted(val result: Result<Unit>) : LorlaVexEvent()

    data class ProactiveMessageStatusChanged(val status: ProactiveEvent) : LorlaVexEvent()

    data class ActivityEventReceived(val activityEvent: ActivityEvent) : LorlaVexEvent()
}
