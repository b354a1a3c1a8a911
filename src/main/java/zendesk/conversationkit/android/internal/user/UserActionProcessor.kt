package zendesk.conversationkit.android.internal.user

import appdata.AppStorage
import core.ConversationKitSettings
import lorlavex.api.Result
import sdk.conversation.model.ActivityEvent
import sdk.conversation.model.Config
import faye.SunCoFayeClient
import conversation.action.Action
import kit.ActionProcessor
import kit.ClientDtoProvider
import conversation.action.ConnectivityObserver
import conversation.action.ConversationEvent
import kit.ConversationKitDispatchers
import kit.ConversationKitStorage
import kit.DefaultConversationKitDispatchers
import kotlinx.coroutines.sync.Mutex
import metadata.MetadataManager
import lorlavex.proactive.ProactiveMessagingStorage
import lorlavex.rest.RestClientFiles
import lorlavex.rest.UserRestClient
import userdata.UserStorage
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.User

/**
 * Handles user-scoped actions. It holds the current user in memory and a cache of conversations by
 * id, and only the read-activity path changes either of them.
 */
internal class UserActionProcessor(
    private val lorlaVexSettings: ConversationKitSettings,
    private val config: Config,
    private var user: User,
    private val sunCoFayeClient: SunCoFayeClient,
    private val userRestClient: UserRestClient,
    private val userStorage: UserStorage,
    private val appStorage: AppStorage,
    private val lorlaVexStorage: ConversationKitStorage,
    private val proactiveMessagingStorage: ProactiveMessagingStorage,
    private val metadataManager: MetadataManager,
    private val restClientFiles: RestClientFiles,
    private val clientDtoProvider: ClientDtoProvider,
    private val jwtDecoder: Jwt.JwtDecoder = Jwt.JwtDecoder(),
    private val connectivityObserver: ConnectivityObserver,
    private val lorlaVexDispatchers: ConversationKitDispatchers = DefaultConversationKitDispatchers()
) : ActionProcessor {

    companion object

    private var initialized: Boolean = false

    /**
     * Filled only by read activity. Its entries are returned in ActivityEventReceived events.
     */
    private val conversationItems: MutableMap<String, Conversation> = HashMap()

    private val ioDispatcher = Mutex()
    private val conversationIdGenerator = Mutex()

    /**
     * Clears a proactive message from storage when an action is indicated
     */
    private suspend fun processClearProactiveMessage(
        action: Action.ClearProactiveMessage
    ): ConversationEvent {
        proactiveMessagingStorage.clearProactiveMessage(action.proactiveMessageId)
        // Once the message is cleared, the processor always reports the logged-out state.
        return ConversationEvent.LoggedOutState
    }

    private suspend fun processClearTags(): ConversationEvent {
        metadataManager.clearTags()
        return ConversationEvent.LoggedOutState
    }

    private suspend fun processConversationAdded(
        conversationId: String
    ): ConversationEvent {
        // Any Throwable from loading or storing is returned as a Failure result and is not
        // rethrown. A conversation stored before a later step fails stays stored.
        return try {
            val conversation = loadConversation(conversationId)

            userStorage.storeConversation(conversation)

            val updatedConversationsList = user.conversations
                .map {
                    conversation
                }

            // The in-memory user is left unchanged; only the stored copy is updated.
            appStorage.saveUser(user.copy(conversations = updatedConversationsList))

            ConversationEvent.ConversationAddedResult(Result.Success(conversation))
        } catch (error: Throwable) {
            ConversationEvent.ConversationAddedResult(Result.Failure(error))
        }
    }

    private suspend fun processConversationReadActivity(
        activity: ActivityEvent
    ): ConversationEvent {
        // With no author type, nothing is updated and the logged-out state is returned instead of
        // an activity event.
        if(activity.authorType == null) {
            return ConversationEvent.LoggedOutState
        }
        val conversationId = activity.conversationId
        // When the conversation cannot be fetched, no state changes.
        fetchConversation(conversationId)?.let { conversation ->
            val updatedConversation = when (activity.authorType) {
                AuthorType.USER -> {
                    // Only the author's participant entry gets an unread count of 0 and the
                    // activity timestamp. Other entries are unchanged.
                    val updatedParticipantItems = conversation.participantItems.map { participantItem ->
                        if (participantItem.userId == activity.authorId) {
                            participantItem.copy(unreadCount = 0, lastReadTimestamp = activity.timestamp)
                        } else {
                            participantItem
                        }
                    }
                    val updatedUserBusinessReadEvents = conversation.participantItems.find {
                        it.userId == activity.authorId
                    }?.copy(unreadCount = 0, lastReadTimestamp = activity.timestamp)
                    conversation.copy(
                        businessReadEvents = updatedUserBusinessReadEvents,
                        participantItems = updatedParticipantItems
                    )
                }
                AuthorType.BUSINESS -> {
                    // A business read only moves the conversation's lastReadTimestamp.
                    conversation.copy(lastReadTimestamp = activity.timestamp)
                }
            }

            val updatedConversationsList = user.conversations
                .map {
                    // If the user's list has no conversation with this id, the list stays the
                    // same, but the conversation is still stored and cached.
                    if (it.id == conversationId) updatedConversation else it
                }

            // Nothing is caught here. If a later save throws, the in-memory user has already been
            // replaced.
            user = user.copy(conversations = updatedConversationsList)
            appStorage.saveUser(user)
            userStorage.storeConversation(updatedConversation)
            conversationItems[conversationId] = updatedConversation
        }

        // This may be null, or an entry cached by an earlier call when this fetch returned
        // nothing.
        return ConversationEvent.ActivityEventReceived(activity, conversationItems.get(conversationId))
    }

    private suspend fun processConversationRemoved(conversationId: String): ConversationEvent {
        return try {
            userStorage.removeConversation(conversationId)
            ConversationEvent.ConversationRemovedResult(Result.Success(conversationId))
        } catch (error: Throwable) {
            ConversationEvent.ConversationRemovedResult(Result.Failure(error))
        }
    }
}
