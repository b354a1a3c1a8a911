/*
 * Implements the kit over a ConversationClient. The state properties read through to the client
 * state provider or the client. Each suspend call dispatches one Action and waits for the
 * ConversationEvent it returns. Query calls check the event's type and unwrap its Result; any
 * other event type becomes a Failure, UserNotCreated for createUser and UserNotFound for the rest.
 * The send, connection and field calls drop the returned event, so their callers get no outcome
 * back.
 */
package lorlavex.api

import conversation.action.Action
import conversation.action.ConversationClient
import conversation.action.ConversationEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import sdk.conversation.model.ActivityData
import sdk.conversation.model.Config
import state.ClientStateProvider
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationsPagination
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.User

/**
 * Turns each call into an [Action] for the client and reads its result from the event it returns.
 */
internal class DefaultLorlaVex(
    internal val conversationClient: ConversationClient,
    private val clientStateProvider: ClientStateProvider
) : LorlaVex {

    /**
     * These getters forward on every read and hold no state of their own.
     */
    override val user: StateFlow<User?>
        get() = clientStateProvider.user

    override val conversations: Flow<List<Conversation>>
        get() = clientStateProvider.conversations

    /**
     * A plain value read anew from the state provider on each access; it gives no notice when the
     * status changes.
     */
    override val connectionStatus: ConnectionStatus
        get() = clientStateProvider.connectionStatus

    override val config: Config
        get() = conversationClient.config

    /**
     * Listeners are registered with the client itself, not kept here.
     */
    override fun addEventListener(listener: EventListener) = conversationClient.addEventListener(listener)

    override fun removeEventListener(listener: EventListener) = conversationClient.removeEventListener(listener)

    /**
     * A CreateUserResult whose success carries no user is turned by orUserNotCreated into a
     * failure, for example Success(null) becomes Failure(UserNotCreated).
     */
    override suspend fun createUser(proactiveMessageId: Int?): Result<User> =
        when (val event = conversationClient.dispatch(Action.CreateUser(proactiveMessageId))) {
            is ConversationEvent.CreateUserResult -> event.result.orUserNotCreated()
            else -> Result.Failure(LorlaVexException.UserNotCreated)
        }

    /**
     * Unlike createUser, the event's result is passed on unchanged.
     */
    override suspend fun createConversation(proactiveMessageId: Int?): Result<Conversation> =
        when (val event = conversationClient.dispatch(Action.CreateConversation(proactiveMessageId))) {
            is ConversationEvent.CreateConversationResult -> event.conversationResult
            else -> Result.Failure(LorlaVexException.UserNotFound)
        }

    override suspend fun getConversation(conversationId: String): Result<Conversation> =
        when (val event = conversationClient.dispatch(Action.GetConversation(conversationId))) {
            is ConversationEvent.GetConversationResult -> event.conversationResult
            else -> Result.Failure(LorlaVexException.UserNotFound)
        }

    override suspend fun getConversations(offset: Int): Result<ConversationsPagination> =
        when (val event = conversationClient.dispatch(Action.GetConversations(offset))) {
            is ConversationEvent.GetConversationsResult -> event.result
            else -> Result.Failure(LorlaVexException.UserNotFound)
        }

    /**
     * The action takes the conversation id first, then the proactive message id. A success with no
     * conversation becomes UserNotCreated; a wrong event type gives UserNotFound.
     */
    override suspend fun getProactiveMessageReferral(
        proactiveMessageId: Int?,
        conversationId: String
    ): Result<Conversation> =
        when (val event = conversationClient.dispatch(Action.ProactiveMessageReferral(conversationId, proactiveMessageId))) {
            is ConversationEvent.ProactiveMessageReferral -> event.result.orUserNotCreated()
            else -> Result.Failure(LorlaVexException.UserNotFound)
        }

    /**
     * beforeTimestamp goes to the action unchanged, in epoch seconds.
     */
    override suspend fun loadMoreMessages(conversationId: String, beforeTimestamp: Double): Result<List<Message>> =
        when (val event = conversationClient.dispatch(Action.LoadMoreMessages(conversationId, beforeTimestamp))) {
            is ConversationEvent.LoadMoreMessages -> event.result
            else -> Result.Failure(LorlaVexException.UserNotFound)
        }

    override suspend fun sendMessage(message: Message, conversationId: String) {
        // Only hands the message to the client as a PrepareMessage action; the returned event is
        // ignored.
        conversationClient.dispatch(Action.PrepareMessage(message, conversationId))
    }

    override suspend fun sendActivityData(conversationId: String, activityData: ActivityData) {
        conversationClient.dispatch(Action.SendActivityData(activityData, conversationId))
    }

    override suspend fun sendPostback(conversationId: String, actionId: String) {
        conversationClient.dispatch(Action.SendPostbackAction(conversationId, actionId))
    }

    override suspend fun retryConnection() {
        // Retrying dispatches StartConnection again.
        conversationClient.dispatch(Action.StartConnection)
    }

    override suspend fun updateConversationFields(fields: Map<String, Any>, conversationId: String?) {
        // With a conversation id, the fields update that conversation; with null, they go out as
        // AddConversationFields, the same action the submitter uses.
        conversationClient.dispatch(
            conversationId?.let { Action.UpdateConversation(fields, it) } ?: Action.AddConversationFields(fields)
        )
    }

    /**
     * Each call returns a new submitter bound to this client, whose fields always go out as
     * AddConversationFields with no conversation id.
     */
    override fun getConversationFieldsSubmitter() = ConversationFieldsSubmitter { fields ->
        conversationClient.dispatch(Action.AddConversationFields(fields))
    }

    /**
     * A success without a value means no user or conversation came back.
     */
    private fun <T : Any> Result<T?>.orUserNotCreated(): Result<T> = when (this) {
        is Result.Success -> value?.let { Result.Success(it) } ?: Result.Failure(LorlaVexException.UserNotCreated)
        is Result.Failure -> this
    }
}
