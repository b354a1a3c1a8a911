package zendesk.conversationkit.android.internal.user

import app.AppStorage
import conversation.action.Action
import conversation.action.ClientDtoFactory
import conversation.action.ConfigProvider
import conversation.action.ConnectivityObserver
import conversation.action.ConversationDataSource
import conversation.action.ConversationEvent
import conversation.action.DispatcherProvider
import core.isAuthenticationException
import core.isSocketException
import app.conversation.errors.ConversationLimitException
import app.conversation.errors.MultiConversationDisabledException
import fields.ConversationFieldManager
import java.util.concurrent.ConcurrentHashMap
import lorlavex.api.LorlaVexConfig
import lorlavex.api.Result
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import sdk.conversation.model.ActivityData
import sdk.conversation.model.Config
import model.normalized
import model.toConversation
import lorlavex.proactive.ProactiveMessagingStorage
import messaging.realtime.RealtimeChannel
import lorlavex.rest.RestClientFiles
import lorlavex.rest.UserRestClient
import storage.UserStorage
import storage.appIdOf
import zendesk.conversationkit.android.internal.rest.model.AuthorDto
import zendesk.conversationkit.android.internal.rest.model.ProactiveMessageReferralDto
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.User

internal class UserActionProcessor(
    private val config: LorlaVexConfig,
    private val config2: Config,
    private val realtime: RealtimeChannel,
    private val api: UserRestClient,
    private val userStore: UserStorage,
    private val appStorage: AppStorage,
    private val actionDispatcher: ConversationDataSource,
    private val proactiveMessageRepository: ProactiveMessagingStorage,
    private val conversationFieldDispatcher: ConversationFieldManager,
    private val clientRepository: RestClientFiles,
    private val clientMapper: ClientDtoFactory,
    private val networkConnectivityObserver: ConnectivityObserver,
    private val dispatcherProvider: DispatcherProvider,
    user: User
) : ConfigProvider {

    var user: User = user
        private set

    /**
     * This map is concurrent because process may run calls in parallel on the IO dispatcher.
     */
    private val conversations: MutableMap<String, Conversation> = ConcurrentHashMap()

    private var initialized = false

    private val conversationMutex = Mutex()

    private val ioMutex = Mutex()

    private val jwtDecoder: Jwt.JwtDecoder = Jwt.JwtDecoder()

    /**
     * Every action runs on the IO dispatcher. Any action type not listed here gets LoggedOutState
     * as its result.
     */
    override suspend fun process(action: Action): ConversationEvent =
        withContext(dispatcherProvider.ioDispatcher) {
            when (action) {
                is Action.ActivityEventReceived -> processMarkAsRead(action)
                is Action.AddConversationFields -> processAddConversationFields(action)
                is Action.AddConversationTags -> processAddConversationTags(action)
                is Action.AddProactiveMessage -> processAddProactiveMessage(action)
                is Action.CreateConversation -> handleCreateConversationResult(action)
                is Action.PreparePushToken -> preparePushToken(action)
                else -> ConversationEvent.LoggedOutState
            }
        }

    private suspend fun handleCreateConversationResult(action: Action.CreateConversation): ConversationEvent {
        val hasExistingConversations = user.conversations.isNotEmpty()

        // Another conversation is only allowed when multiple conversations are enabled and the limit is not reached
        if (hasExistingConversations) {
            // Evaluated before the branch so both failure cases share one read of the limit.
            val supportsMultichannel = config2.conversationLimit.canCreateMore
            // The disabled-setting check comes first, so if both conditions fail the caller sees
            // MultiConversationDisabledException, not the limit error. A user with no
            // conversations skips both checks and can always create the first one.
            if (!config2.settings.multiConversationsEnabled) {
                return ConversationEvent.CreateConversationResult(Result.Failure(MultiConversationDisabledException()), user)
            } else if (!supportsMultichannel) {
                return ConversationEvent.CreateConversationResult(Result.Failure(ConversationLimitException()), user)
            }
        }

        // This is null when no proactive message id is given or no stored message matches it. The
        // conversation is then created without campaign data.
        val campaignData = getProactiveCampaignData(action.proactiveMessageId)
        val fields = conversationFieldDispatcher.getAllFields()
        val newConversation = handleCreateConversation(campaign = campaignData, fields = fields)
        // The returned conversation is the refreshed one, not the object handleCreateConversation
        // produced.
        val updatedConversation = refreshConversation(newConversation)
        return ConversationEvent.CreateConversationResult(Result.Success(updatedConversation), user)
    }

    /**
     * Socket errors go to recovery and authentication errors to re-authentication. Every other
     * error ends in LoggedOutState.
     */
    private suspend fun handleActivityError(e: Throwable) = when {
        e.isSocketException -> recoverFromError(e)
        e.isAuthenticationException -> reAuthenticateUser()
        else -> ConversationEvent.LoggedOutState
    }

    private suspend fun preparePushToken(action: Action.PreparePushToken): ConversationEvent {
        actionDispatcher.setPushToken(action.pushToken)
        return ConversationEvent.PushTokenPrepared(action.pushToken)
    }

    private suspend fun processMarkAsRead(action: Action.ActivityEventReceived): ConversationEvent {
        val activityEvent = action.activityEvent
        // Only CONVERSATION_READ counts as a read. Every other activity value, including unknown
        // ones, is handled as typing.
        return when (activityEvent.activity) {
            ActivityData.CONVERSATION_READ -> processConversationReadActivity(activityEvent)
            else -> processTypingActivity(activityEvent)
        }
    }

    private suspend fun processAddConversationFields(action: Action.AddConversationFields): ConversationEvent {
        // An empty list never reaches the field manager. The result is LoggedOutState whether or
        // not fields were added.
        action.fields.let { fields ->
            if (fields.isNotEmpty()) {
                conversationFieldDispatcher.addFields(fields = fields)
            }
        }
        return ConversationEvent.LoggedOutState
    }

    private suspend fun processAddConversationTags(action: Action.AddConversationTags): ConversationEvent {
        // An empty tag list is skipped. The result is the same either way.
        action.tags.let { tags ->
            if (tags.isNotEmpty()) {
                conversationFieldDispatcher.addTags(tags = tags)
            }
        }
        return ConversationEvent.LoggedOutState
    }

    private suspend fun processAddProactiveMessage(action: Action.AddProactiveMessage): ConversationEvent {
        proactiveMessageRepository.setProactiveMessage(action.proactiveMessage)
        return ConversationEvent.LoggedOutState
    }

    private suspend fun processClearConversationFields(): ConversationEvent {
        conversationFieldDispatcher.clearFields()
        return ConversationEvent.LoggedOutState
    }


    private suspend fun getProactiveMessageReferral(action: Action.ProactiveMessageReferral): Conversation {
        val appId = appIdOf(user = user)
        val conversationId = action.conversationId
        val campaignData = getProactiveCampaignData(action.proactiveMessageId)
        val authorId = user.id
        val authorType: String = AuthorType.USER.value
        // The client is built with no legacy device id. It carries only the configured integration
        // id and the current app user id.
        val client = clientMapper.createClientDto(
            integrationId = config.integrationId,
            appUserId = actionDispatcher.appUserId(),
            legacyDeviceId = null
        )
        val author = AuthorDto(
            id = authorId,
            type = authorType,
            client = client
        )
        val payload = ProactiveMessageReferralDto(
            campaignData = campaignData,
            author = author
        )

        val conversationDto = api.sendReferral(
            appToken = appId,
            conversationId = conversationId,
            payload = payload
        )

        // The conversation is mapped against the current user's id and normalized before it is
        // stored, so the stored copy and the returned copy are the same normalized object.
        val conversation = conversationDto.toConversation(authUserId = user.id).normalized()

        userStore.saveConversation(conversation = conversation)
        return conversation
    }
    
    /**
     * A null id short-circuits without touching the repository. A missing message also yields null
     * rather than throwing.
     */
    private suspend fun getProactiveCampaignData(proactiveMessageId: Int?): String? {
        return proactiveMessageId?.let { id ->
            proactiveMessageRepository.getProactiveMessage(id)
        }?.campaignId
    }

    companion object
}
