package zendesk.conversationkit.android.internal.user

import accessibility.replaceIfAnyMatch
import conversation.action.Action
import action.ActionDispatcher
import conversation.action.ConnectivityObserver
import conversation.action.ConversationDataSource
import conversation.action.ConversationEvent
import conversation.action.DispatcherProvider
import conversation.action.NetworkErrors
import action.Store
import conversation.action.ClientDtoFactory
import conversation.action.ConfigProvider
import lorlavex.api.LorlaVexConfig
import lorlavex.api.Result
import dispatchers.IoDispatcher
import json.MalformedJsonException
import logger.Logger
import persistence.AppStorage
import lorlavex.rest.UserRestClient
import storage.UserStorage
import storage.UserStorageHelper
import sync.MutexLock
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.User
import zendesk.conversationkit.android.model.isSameMessage
import zendesk.conversationkit.android.model.toUser

internal class UserActionProcessor(
    private val lorlaVexConfig: LorlaVexConfig,
    private val configProvider: ConfigProvider,
    private val clientDtoFactory: ClientDtoFactory,
    private val api: UserRestClient,
    private val userStorage: UserStorage,
    private val appStorage: AppStorage,
    private val connectivityObserver: ConnectivityObserver,
    private val ioDispatcher: IoDispatcher,
    private val conversationDataSource: ConversationDataSource,
    private val jwtDecoder: Jwt.Decoder,
    private val dispatcherProvider: DispatcherProvider,
    private val actionDispatcher: ActionDispatcher,
    private var user: User,
) : Store {

    private var initialized = false

    private val conversations: MutableMap<String, Conversation> = mutableMapOf()

    private val actionLock = MutexLock()

    private val userLock = MutexLock()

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
        // Only text content is checked, so non-text content or a null text is never treated as
        // empty and always goes on to be prepared.
        val isMessageEmpty: Boolean =
            (action.message.content as? MessageContent.Text)?.text?.isBlank() ?: false

        if (isMessageEmpty) {
            // Message is empty and should not be dispatched
            return ConversationEvent.LoggedOutState
        }

        val conversationId = action.conversationId

        // An unknown conversation ends the action with the same event as an empty or duplicate
        // message.
        val conversation = fetchConversation(conversationId) ?: return ConversationEvent.LoggedOutState

        // A match only blocks the message while the saved copy is still pending; a matching
        // message with any other status does not stop it being prepared again.
        val hasDuplicate = conversation.messages.any { savedMessage ->
            isSameMessage(savedMessage, action.message) &&
                    savedMessage.status is MessageStatus.Pending
        }

        if (hasDuplicate) {
            // Message already exists and should not be dispatched again as pending
            return ConversationEvent.LoggedOutState
        }
        // The author is always rewritten to the current user. A missing name part becomes empty
        // and the result is trimmed, so a null given name with surname "Lee" gives "Lee", and both
        // null give "".
        val author = action.message
            .author
            .copy(
                id = user.id,
                displayName = "${user.givenName.orEmpty()} ${user.surname.orEmpty()}".trim()
            )

        // The status is forced to a new Pending whatever status the incoming message carried.
        val preparedMessage = action.message.copy(
            author = author,
            status = MessageStatus.Pending()
        )

        // Replace the matching message with the prepared message and keep the list sorted.
        val updatedConversation = conversation.copy(
            messages = replaceIfAnyMatch(conversation.messages, preparedMessage, MessageIdFilter(action))
                .sortedWith(MessageSortComparator())
        )

        // The cache entry is replaced before the event is returned, so later lookups of this id
        // see the prepared message.
        conversations[updatedConversation.id] = updatedConversation

        return ConversationEvent.MessagePrepared(
            action = preparedMessage,
            conversationId = action.conversationId,
            conversation = updatedConversation,
            shouldSetTyping = ioDispatcher.shouldSetTyping(conversation.metadata),
            listOfProactiveMessageReferrals = ioDispatcher.proactiveMessageReferrals()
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
        // The malformed JSON clause must stay ahead of the Throwable clause, so decode failures
        // always become a Failure result and never reach the network error handling.
        return try {
            val created = createConversationInternal(action)
            val refreshed = refreshConversation(created)
            ConversationEvent.ProactiveMessageReferral(
                Result.Success(refreshed),
                false
            )
        } catch (e: MalformedJsonException) {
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
            // Only network errors and timeouts are handed to handleActivityError; every other
            // error becomes a Failure result.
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
            val conversation = loadConversation(action.conversationId)
            val refreshedConversation = refreshConversation(conversation)
            ConversationEvent.RefreshConversationResult(
                result = Result.Success(refreshedConversation)
            )
        } catch (e: MalformedJsonException) {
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
            val appUserResponse = api.getAppUser(UserStorageHelper.appUserId(user))
            // The stored user is replaced by the server copy, but the email is carried over from
            // the current user and the integration id comes from the current config.
            user = appUserResponse.toUser(configProvider.config.integrationId, user.email)

            // The user is saved before the active conversation is fetched, so if that fetch
            // throws, the refreshed user stays saved even though the event reports the error.
            appStorage.saveUser(user)

            // refresh currently active conversation (if exists)
            val refreshedConversation = user.conversations
                .firstOrNull { it.isActive }
                ?.let { fetchConversation(it.id) }
            // The conversation is null when the user has no active conversation or its fetch
            // returns null.
            ConversationEvent.RefreshUserResult(Result.Success(user), refreshedConversation)
        } catch (e: MalformedJsonException) {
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

    companion object {
        private const val TAG = "UserActionProcessor"
    }
}
