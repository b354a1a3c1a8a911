/*
 * Turns the actions that need no user yet into conversation events. process dispatches on the
 * action type. Creating and logging in call the REST client, map the response to a user with the
 * config's app id, save that user in appStorage and report success. Any exception on those paths
 * becomes a failure event instead. Push tokens, proactive messages and conversation metadata are
 * written to their stores and answered with an echo or idle event.
 */
package app

import conversation.action.Action
import conversation.action.ClientDtoFactory
import conversation.action.ActionProcessor
import conversation.action.ConversationDataSource
import conversation.action.ConversationEvent
import lorlavex.api.LorlaVexConfig
import lorlavex.api.Result
import lorlavex.api.getOrThrow
import lorlavex.proactive.ProactiveMessagingStorage
import lorlavex.rest.AppRestClient
import metadata.MetadataManager
import sdk.conversation.model.Config
import storage.AppStorage
import zendesk.conversationkit.android.internal.rest.model.AppUserRequestDto
import zendesk.conversationkit.android.internal.rest.user.model.LoginRequestBody
import zendesk.conversationkit.android.internal.user.Jwt
import zendesk.conversationkit.android.model.Authentication
import zendesk.conversationkit.android.model.toUser

/**
 * Handles the actions that come before there is a user: look for a persisted one, create one, or
 * log one in. Anything that needs a user gives [ConversationEvent.IdleState].
 */
internal class AppProcessor(
    private val lorlaVexSettings: LorlaVexConfig,
    private val config: Config,
    private val restClient: AppRestClient,
    private val clientDtoFactory: ClientDtoFactory,
    private val appStorage: AppStorage,
    private val storage: ConversationDataSource,
    private val proactiveStorage: ProactiveMessagingStorage,
    private val metadataManager: MetadataManager
) : ActionProcessor {

    /**
     * Actions not listed, including any that need an existing user, fall to else and give
     * IdleState.
     */
    override suspend fun process(action: Action): ConversationEvent = when (action) {
        is Action.CheckForPersistedUser -> ConversationEvent.CheckForPersistedUserResult(
            appStorage.getUser(),
            lorlaVexSettings,
            Result.Success(config),
            storage.getClientId()
        )
        is Action.CreateUser -> processCreateUser()
        is Action.LoginUser -> processLoginUser(action)
        is Action.NetworkConnectionStatusUpdate -> ConversationEvent.NetworkConnectionChanged(action.connectionStatus)
        is Action.PreparePushToken -> {
            // The token is stored before the event, so a later create or login reads it back
            // through getPushToken when building the client DTO.
            storage.setPushToken(action.pushToken)
            ConversationEvent.PushTokenPrepared(action.pushToken)
        }
        is Action.AddProactiveMessage -> {
            proactiveStorage.setProactiveMessage(action.proactiveMessage)
            ConversationEvent.IdleState
        }
        is Action.GetProactiveMessage ->
            ConversationEvent.GetProactiveMessage(Result.Success(proactiveStorage.getProactiveMessage(action.proactiveMessageId)))
        is Action.ClearProactiveMessage -> {
            proactiveStorage.clearProactiveMessage(action.proactiveMessageId)
            ConversationEvent.IdleState
        }
        is Action.AddConversationFields -> {
            // Empty lists are skipped, so metadataManager is never called with nothing to add; the
            // event is IdleState either way.
            if (action.fields.isNotEmpty()) metadataManager.addFields(action.fields)
            ConversationEvent.IdleState
        }
        is Action.AddConversationTags -> {
            if (action.tags.isNotEmpty()) metadataManager.addTags(action.tags)
            ConversationEvent.IdleState
        }
        is Action.ClearConversationFields -> {
            metadataManager.clearFields()
            ConversationEvent.IdleState
        }
        is Action.ClearConversationTags -> {
            metadataManager.clearTags()
            ConversationEvent.IdleState
        }
        else -> ConversationEvent.IdleState
    }

    private suspend fun processCreateUser(): ConversationEvent {
        val clientId = storage.getClientId()
        // Any exception, whether from building the client DTO, the REST call or saving the user,
        // becomes a CreateUserResult failure rather than propagating. The client id read above
        // goes along in both cases.
        return try {
            val body = AppUserRequestDto(
                clientDtoFactory.createClientDto(lorlaVexSettings.integrationId, clientId, storage.getPushToken())
            )
            val user = restClient.createAppUser(clientId, body).toUser(config.app.id)
            appStorage.saveUser(user)
            ConversationEvent.CreateUserResult(lorlaVexSettings, config, Result.Success(user), clientId)
        } catch (e: Exception) {
            ConversationEvent.CreateUserResult(lorlaVexSettings, config, Result.Failure(e), clientId)
        }
    }

    private suspend fun processLoginUser(action: Action.LoginUser): ConversationEvent {
        val clientId = storage.getClientId()
        return try {
            // The user id sent to login comes from decoding the JWT. getOrThrow turns a decode
            // failure into an exception caught below, so an undecodable token sends no request.
            val requestBody = LoginRequestBody(
                Jwt.JwtDecoder().decode(action.jwt).getOrThrow().userId,
                clientDtoFactory.createClientDto(lorlaVexSettings.integrationId, clientId, storage.getPushToken())
            )
            // Unlike creation, the saved user carries Authentication.Jwt with the same token that
            // authorized the login request.
            val user = restClient.login(action.jwt, requestBody).toUser(config.app.id, Authentication.Jwt(action.jwt))
            appStorage.saveUser(user)
            ConversationEvent.LoginUserResult(lorlaVexSettings, config, Result.Success(user), clientId)
        } catch (e: Exception) {
            ConversationEvent.LoginUserResult(lorlaVexSettings, config, Result.Failure(e), clientId)
        }
    }
}
