/*
 * Keeps the kit's session state and runs every action through it. dispatch picks the processor of
 * the current Access, then handle reacts to the returned event. It swaps between app and user
 * access, updates the user, conversations and connectionStatus flows, and notifies listeners. It
 * may also dispatch follow-up actions before the original dispatch returns, so one action can run
 * a chain: a created user leads to StartConnection and then a push token update. Listeners sit in
 * a CopyOnWriteArraySet so they can be added or removed while an event is being delivered.
 */
package conversation.action

import accessibility.replaceIfAnyMatch
import kotlinx.coroutines.flow.MutableStateFlow
import lorlavex.api.ConnectionStatus
import lorlavex.api.EventListener
import lorlavex.api.LorlaVexConfig
import lorlavex.api.LorlaVexEvent
import lorlavex.api.LorlaVexException
import lorlavex.api.Result
import sdk.conversation.model.Config
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.User
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Runs every [Action] on the current [Access]: the app's before there is a user, the user's after.
 * Each resulting [ConversationEvent] updates the state, may dispatch follow-up actions, and reaches
 * the listeners as [LorlaVexEvent]s.
 */
internal class ConversationClient(
    private val kitConfig: LorlaVexConfig,
    val config: Config,
    private val accessFactory: AccessFactory
) {
    /**
     * Starts as the app's access. Only startUserAccess and endUserAccess replace it, so the access
     * a dispatch reads decides which processor handles the action.
     */
    private var access: Access = accessFactory.createAppAccess(kitConfig, config)

    private val listeners = CopyOnWriteArraySet<EventListener>()

    val user = MutableStateFlow<User?>(null)
    val conversations = MutableStateFlow<List<Conversation>>(emptyList())
    val connectionStatus = MutableStateFlow(ConnectionStatus.DISCONNECTED)

    fun addEventListener(listener: EventListener) {
        listeners.add(listener)
    }

    fun removeEventListener(listener: EventListener) {
        listeners.remove(listener)
    }

    /**
     * The access is read once per call, so an action runs on the access that was current when it
     * started, even if handle later switches access. The event is returned only after handle,
     * including any nested dispatches, has finished.
     */
    suspend fun dispatch(action: Action): ConversationEvent {
        val event = when (val current = access) {
            is UserAccess -> current.userProcessor.process(action)
            is AppAccess -> current.appProcessor.process(action)
        }
        handle(event)
        return event
    }

    private suspend fun handle(event: ConversationEvent) {
        when (event) {
            is ConversationEvent.CheckForPersistedUserResult ->
                event.user?.let { startUserAccess(it, event.clientId) }
            is ConversationEvent.CreateUserResult -> (event.result as? Result.Success)?.value?.let {
                // User access starts before the pending push token is sent, so UpdatePushToken is
                // processed by the new user's processor.
                startUserAccess(it, event.clientId)
                event.pendingPushToken?.let { token -> dispatch(Action.UpdatePushToken(token)) }
            }
            is ConversationEvent.LoginUserResult ->
                (event.result as? Result.Success)?.value?.let { startUserAccess(it, event.clientId) }
            is ConversationEvent.LogoutUserResult -> {
                // A failed logout leaves the user's data in place, so the user stays logged in.
                if (event.result is Result.Success) endUserAccess()
                // Listeners get LogoutUserCompleted either way, carrying the failure when there
                // was one and Success(Unit) otherwise.
                notify(LorlaVexEvent.LogoutUserCompleted((event.result as? Result.Failure) ?: Result.Success(Unit)))
            }
            is ConversationEvent.UserAccessRevoked -> {
                endUserAccess()
                // Without a Failure in the result, the cause falls back to
                // LorlaVexException.Default, so listeners always get a cause.
                val cause = (event.result as? Result.Failure)?.cause ?: LorlaVexException.Default
                notify(LorlaVexEvent.UserAccessRevoked(cause))
            }
            is ConversationEvent.ReAuthenticateUser -> dispatch(Action.LoginUser(event.jwt))
            is ConversationEvent.PersistedUserReceived -> {
                // A persisted user only updates the user flow; unlike startUserAccess, it changes
                // neither the access nor the conversations.
                user.value = event.user
                notify(LorlaVexEvent.PersistedUserReceived(event.user))
            }
            is ConversationEvent.RefreshUserResult -> (event.result as? Result.Success)?.let {
                user.value = it.value
                notify(LorlaVexEvent.UserUpdated(it.value))
                // The conversation update follows the user update only when the refresh carried a
                // persisted conversation.
                event.persistedConversation?.let { conversation -> updateConversation(conversation) }
            }
            is ConversationEvent.CreateConversationResult ->
                (event.conversationResult as? Result.Success)?.let { updateConversation(it.value) }
            is ConversationEvent.GetConversationResult ->
                (event.conversationResult as? Result.Success)?.let { updateConversation(it.value) }
            is ConversationEvent.RefreshConversationResult ->
                (event.result as? Result.Success)?.let { updateConversation(it.value) }
            is ConversationEvent.ProactiveMessageReferral ->
                (event.result as? Result.Success)?.value?.let { updateConversation(it) }
            is ConversationEvent.ConversationAddedResult -> when (val result = event.result) {
                is Result.Success -> {
                    upsert(result.value)
                    notify(LorlaVexEvent.ConversationAddedSuccess(result.value))
                }
                is Result.Failure -> notify(LorlaVexEvent.ConversationAddedFailure(result.cause))
            }
            is ConversationEvent.ConversationRemovedResult -> when (val result = event.result) {
                is Result.Success -> {
                    // The conversation is matched by id; an id not in the list leaves the list
                    // unchanged, but listeners are still told of success.
                    conversations.value = conversations.value.filterNot { it.id == result.value }
                    notify(LorlaVexEvent.ConversationRemovedSuccess(result.value))
                }
                is Result.Failure -> notify(LorlaVexEvent.ConversationRemovedFailure(result.cause))
            }
            is ConversationEvent.MessagePrepared -> {
                // Listeners see the prepared message before it is sent. When metadata must change,
                // UpdateConversation is dispatched and finishes before SendMessage, since each
                // dispatch suspends until its handling is done.
                notify(LorlaVexEvent.MessageUpdated(event.message, event.conversationId))
                event.conversation?.let { updateConversation(it) }
                if (event.shouldUpdateConversation) {
                    dispatch(Action.UpdateConversation(event.metadata, event.conversationId))
                }
                dispatch(Action.SendMessage(event.message, event.conversationId))
            }
            is ConversationEvent.SendMessageResult -> {
                event.message?.let { notify(LorlaVexEvent.MessageUpdated(it, event.conversationId)) }
                event.conversation?.let { updateConversation(it) }
            }
            is ConversationEvent.MessageReceived -> {
                notify(LorlaVexEvent.MessageReceived(event.message, event.conversationId))
                event.conversation?.let { updateConversation(it) }
            }
            is ConversationEvent.LoadMoreMessages -> (event.result as? Result.Success)?.let {
                // Loading older messages upserts the conversation without a ConversationUpdated
                // notification; listeners get only the LoadMoreMessages event.
                event.conversation?.let { conversation -> upsert(conversation) }
                notify(LorlaVexEvent.LoadMoreMessages(it.value, event.conversationId))
            }
            is ConversationEvent.ActivityEventReceived -> {
                // Here too the conversation is upserted without a ConversationUpdated
                // notification, and only the activity event reaches the listeners.
                event.conversation?.let { upsert(it) }
                notify(LorlaVexEvent.ActivityEventReceived(event.activityEvent))
            }
            is ConversationEvent.ConnectionStatusProvider -> {
                // Back on the realtime channel: what arrived while it was down is fetched before the change is told.
                if (event is ConversationEvent.RealtimeConnectionChanged && event.connectionStatus == ConnectionStatus.CONNECTED_REALTIME) {
                    // Each listed conversation is refreshed in turn, one dispatch after another,
                    // before connectionStatus changes; with three conversations, three
                    // RefreshConversation actions run first. Other connection events only set the
                    // status and notify.
                    conversations.value.forEach { dispatch(Action.RefreshConversation(it.id)) }
                }
                connectionStatus.value = event.connectionStatus
                notify(LorlaVexEvent.ConnectionStatusChanged(event.connectionStatus))
            }
            is ConversationEvent.PushTokenPrepared -> {
                notify(LorlaVexEvent.PushTokenPrepared(event.pushToken))
                // Without a user, the token is only announced to listeners, not sent.
                if (user.value != null) dispatch(Action.UpdatePushToken(event.pushToken))
            }
            is ConversationEvent.PushTokenUpdateResult ->
                notify(LorlaVexEvent.PushTokenUpdateResult(event.result, event.pushToken))
            is ConversationEvent.SendPostbackResult -> when (val result = event.result) {
                is Result.Success -> notify(LorlaVexEvent.PostbackSuccess(result.value))
                is Result.Failure -> notify(LorlaVexEvent.PostbackFailure(result.cause))
            }
            // The other events are only returned to the caller of dispatch.
            else -> Unit
        }
    }

    /**
     * Switches to the user's access and connects its realtime channel.
     */
    private suspend fun startUserAccess(newUser: User, clientId: String) {
        // The access is replaced before the flows change and before StartConnection is dispatched,
        // so the connection starts on the new user's processor.
        access = accessFactory.createUserAccess(kitConfig, config, newUser, clientId)
        user.value = newUser
        // The conversation list is replaced as a whole by the user's own list, dropping any left
        // from earlier state.
        conversations.value = newUser.conversations
        notify(LorlaVexEvent.UserUpdated(newUser))
        dispatch(Action.StartConnection)
    }

    private fun endUserAccess() {
        // Returns to a fresh app access and clears the user and conversations. No listener is
        // notified here; both callers send their own event.
        access = accessFactory.createAppAccess(kitConfig, config)
        user.value = null
        conversations.value = emptyList()
    }

    private fun updateConversation(conversation: Conversation) {
        upsert(conversation)
        notify(LorlaVexEvent.ConversationUpdated(conversation))
    }

    private fun upsert(conversation: Conversation) {
        // The flow gets a new list each time, but collectors see a change only if it differs by
        // equality from the previous list, as StateFlow conflates equal values.
        conversations.value = conversations.value.replaceIfAnyMatch(conversation) { it.id == conversation.id }
    }

    private fun notify(event: LorlaVexEvent) {
        // Listeners are called synchronously on the dispatching coroutine, in insertion order;
        // iteration runs over a snapshot, so a listener may remove itself during delivery.
        listeners.forEach { it.onEvent(event) }
    }
}
