package zendesk.conversationkit.android.internal.user

import conversation.action.Action
import conversation.action.ClientDtoFactory
import conversation.action.ConfigProvider
import conversation.action.ConnectivityObserver
import conversation.action.ConversationDataSource
import conversation.action.ConversationEvent
import appdata.AppStorage
import sdk.conversation.model.ActivityEvent
import sdk.conversation.model.Config
import domain.asDomain
import domain.normalized
import json.MalformedJsonException
import lorlavex.api.LorlaVexConfig
import lorlavex.api.Result
import logging.Logger
import messaging.realtime.RealtimeChannel
import lorlavex.rest.RestClientFiles
import lorlavex.rest.UserRestClient
import storage.UserStorage
import storage.appUserId
import sync.MutexLock
import threading.IoDispatcher
import zendesk.conversationkit.android.internal.rest.model.UpdateAppUserLocaleDto
import zendesk.conversationkit.android.internal.rest.model.UpdateConversationRequestDto
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.User

internal class UserActionProcessor(
    private val config: LorlaVexConfig,
    private val config2: Config,
    private val cache: RealtimeChannel,
    private val api: UserRestClient,
    private val conversationStore: UserStorage,
    private val userStore: AppStorage,
    private val actionDispatcher: ConversationDataSource,
    private val dispatcher: IoDispatcher,
    private val clientRepository: RestClientFiles,
    private val clientMapper: ClientDtoFactory,
    private val jwtDecoder: Jwt.Decoder,
    private val actionQueue: ConnectivityObserver,
    private var user: User
) : ConfigProvider {

    companion object

    private val conversations: MutableMap<String, Conversation> = mutableMapOf()
    private var initialized = false
    private val ioDispatcher = MutexLock()
    private val conversationIdGenerator = MutexLock()

    private suspend fun processSetVisitTypeReceived(action: Action.SetVisitType): ConversationEvent {
        actionDispatcher.setVisitType(action.visitType)
        return ConversationEvent.LoggedOutState
    }

    /**
     * Trigger conversation activity update event
     */
    private fun processTypingActivity(activityEvent: ActivityEvent): ConversationEvent {
        Logger.d("UserActionProcessor", "Process typing activity: ${activityEvent.activity}")
        // The conversation is null when its id is not in the local map. The event is still
        // emitted.
        return ConversationEvent.ActivityEventReceived(
            activityEvent,
            conversations[activityEvent.conversationId],
        )
    }

    /**
     * Send the locale of the current user to the server
     */
    private suspend fun processUpdateAppUserLocale(action: Action.RefreshConversation): ConversationEvent {
        // Failures are logged and not rethrown, so a failed locale update still returns
        // LoggedOutState.
        try {
            val sdkInfo = UpdateAppUserLocaleDto(action.deviceLocale)
            api.updateAppUserLocale(
                appUserId(user),
                sdkInfo
            )
        } catch (e: MalformedJsonException) {
            // The MalformedJsonException branch must stay above the Throwable branch, or it would
            // never be reached.
            Logger.e("UserActionProcessor", "PUT request for AppUser failed to decode malformed JSON response.", e)
        } catch (t: Throwable) {
            Logger.e("UserActionProcessor", "Failed to update app user locale.", t)
        }
        return ConversationEvent.LoggedOutState
    }

    /**
     * Update the [Conversation] object in the resources
     */
    private suspend fun processUpdateConversation(action: Action.UpdateConversation): ConversationEvent {
        try {
            val sdkInfo = clientMapper.createClientDto(
                config.integrationId,
                actionDispatcher.getClientId(),
                actionDispatcher.getPushToken()
            )
            // The response is mapped with the current user's id and normalized before it is
            // stored, so storage gets the domain form, not the raw DTO.
            val conversation = api.updateConversation(
                appUserId(user),
                action.conversationId,
                UpdateConversationRequestDto(
                    sdkInfo,
                    action.metadata
                )
            ).asDomain(user.id).normalized()
            // Nothing is saved if the request or the mapping throws.
            conversationStore.saveConversation(conversation)
        } catch (e: MalformedJsonException) {
            Logger.e(
                "UserActionProcessor",
                "PUT request for updating Conversation failed to decode malformed JSON response.",
                e
            )
        } catch (t: Throwable) {
            Logger.e("UserActionProcessor", "Failed updating Conversation with id = ${action.conversationId}", t)
        }
        return ConversationEvent.LoggedOutState
    }

    // ------------------------------- Re-Authentication Handlers -------------------------------

    /**
     * Request re-authentication when the merged user differs from the current user
     * @param action Action
     */
    private fun checkUserChanged(action: Action.UserMergeReceived): ConversationEvent {
        // A merge naming a different user marks re-authentication as requested, so a later
        // reAuthenticateUser returns early without clearing storage. The flag is set even when no
        // JWT is held.
        return if (user.id != action.data.userId) {
            initialized = true
            user.jwt?.let {
                ConversationEvent.ReAuthenticateUser(it)
            } ?: ConversationEvent.LoggedOutState
        } else {
            ConversationEvent.LoggedOutState
        }
    }

    private suspend fun reAuthenticateUser(): ConversationEvent {
        // Only the first request clears storage and disconnects. Nothing here sets the flag back
        // to false, so later calls just return LoggedOutState.
        if (initialized) {
            // Re-authentication was already requested
            return ConversationEvent.LoggedOutState
        }

        // Set before the suspending clear, so a call that arrives after this point does not clear
        // a second time.
        initialized = true
        clearStorageAndDisconnectFromFaye()

        return user.jwt?.let {
            ConversationEvent.ReAuthenticateUser(it)
        } ?: ConversationEvent.LoggedOutState
    }

    // ------------------------------ DANGER ZONE ------------------------------

    /**
     * Delete storage and Disconnect socket connection
     */
    private suspend fun revokeUser(throwable: Throwable?): ConversationEvent.UserAccessRevoked {
        // Storage is cleared and the socket closed before the event is built. A null throwable is
        // reported as Success(Unit).
        clearStorageAndDisconnectFromFaye()
        return ConversationEvent.UserAccessRevoked(
            config,
            config2,
            if (throwable != null) Result.Failure(throwable) else Result.Success(Unit),
        )
    }

}
