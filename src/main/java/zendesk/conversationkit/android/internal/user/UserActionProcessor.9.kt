package zendesk.conversationkit.android.internal.user

import conversation.action.Action
import conversation.action.ClientDtoFactory
import conversation.action.ConfigProvider
import conversation.action.ConnectivityObserver
import conversation.action.ConversationDataSource
import conversation.action.ConversationEvent
import conversation.action.DispatcherProvider
import app.AppStorage
import sdk.conversation.model.Config
import lorlavex.api.LorlaVexConfig
import lorlavex.api.Result
import dispatch.IoDispatcher
import lock.MutexLock
import messaging.realtime.RealtimeChannel
import lorlavex.rest.RestClientFiles
import lorlavex.rest.UserRestClient
import storage.UserStorage
import storage.userAppId
import upload.FileUpload
import upload.UploadFileDto
import zendesk.conversationkit.android.internal.rest.model.AuthorDto
import zendesk.conversationkit.android.internal.rest.model.MetadataDto
import zendesk.conversationkit.android.internal.rest.model.SendMessageRequestDto
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.User
import zendesk.conversationkit.android.model.toMessage
import zendesk.conversationkit.android.model.toSendMessageDto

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
    private val lorlaVexDispatchers: DispatcherProvider,
    private var user: User,
    private val conversations: MutableMap<String, Conversation?>,
    private val ioDispatcher: MutexLock,
    private val conversationIdGenerator: MutexLock
) : ConfigProvider {

    private var isActive = false

    /**
     * File uploads and other content take different endpoints. Either way the result keeps the
     * local message's created time and localId, so it lines up with the copy already shown.
     */
    private suspend fun sendMessageRestRequest(action: Action.SendMessage): Message =
        if (action.message.content is MessageContent.FileUpload) {
            val appId = userAppId(user)
            val response = api.uploadFile(
                appId = appId,
                conversationId = action.conversationId,
                fileUpload = createUploadFileRequestDto(
                    action.message.localId,
                    action.message.content
                )
            )
            // The upload response carries only a message id, so the full message is read back from
            // the realtime channel before the local fields are copied onto it.
            cache.fetchMessage(response.messageId)
                .copy(created = action.message.created, localId = action.message.localId)
        } else {
            val appId = userAppId(user)
            val response = api
                .sendMessage(
                    appId = appId,
                    conversationId = action.conversationId,
                    body = createSendMessageRequestDto(action)
                )

            // first() throws NoSuchElementException when the response has no messages, so an empty
            // reply becomes a send failure for the caller. The status is set to Sent here whatever
            // the mapped message carried.
            toMessage(
                response.messages.first(),
                action.message.created,
                action.message.localId
            ).copy(status = MessageStatus.Sent())
        }

    /**
     * When conversation is null or lacks a message with the same id, the result carries the
     * outgoing message marked failed.
     */
    private fun createSendFailureResult(
        action: Action.SendMessage,
        conversation: Conversation?,
        throwable: Throwable
    ): ConversationEvent =
        Result.Failure<Conversation?>(throwable)
            .let { failureResult ->
                // The persisted copy of the message wins; otherwise the outgoing one is marked as failed
                val newConversation = conversation
                    ?.messages
                    ?.find { message ->
                        message.id == action
                            .message
                            .id
                    } ?: action
                    .message
                    .copy(status = MessageStatus.failed(throwable))

                ConversationEvent.SendMessageResult(
                    result = failureResult,
                    conversationId = action.conversationId,
                    message = newConversation,
                    conversation = conversation
                )
            }

    /**
     * Only the message whose id matches the sent one becomes failed. Returns null when the
     * conversation cannot be fetched, and nothing is updated then.
     */
    private suspend fun handleSendFailure(
        action: Action.SendMessage,
        throwable: Throwable
    ): Conversation? =
        transformPersistedConversation(
            conversationId = action.conversationId,
            messageTransform = { message ->
                if (message.id == action.message.id) {
                    message.copy(status = MessageStatus.failed(throwable))
                } else {
                    message
                }
            }
        )

    private suspend fun createSendMessageRequestDto(action: Action.SendMessage): SendMessageRequestDto =
        SendMessageRequestDto(
            author = AuthorDto(
                userId = user.id,
                type = AuthorType.USER.value,
                client = clientMapper.createClientDto(
                    config.integrationId,
                    actionDispatcher.getClientId(),
                    null
                ),
                metadata = action.message.localId
            ),
            message = toSendMessageDto(
                action
                    .message
            )
        )

    /**
     * Storage receives only Sent messages, while the in-memory map keeps every transformed
     * message. Pending and failed messages therefore live only in memory, and a reload from
     * storage drops them.
     */
    private suspend fun transformPersistedConversation(
        conversationId: String,
        messageTransform: (Message) -> Message
    ): Conversation? {
        // Returns null before saving anything, so storage and the map stay as they were.
        val conversation = fetchConversation(conversationId) ?: return null

        val updatedConversation = conversation.copy(
            messages = conversation
                .messages
                .map(messageTransform::invoke)
        )

        conversationStore.saveConversation(
            conversation = updatedConversation.copy(
                messages = updatedConversation
                    .messages
                    // Don't persist messages which haven't hit the backend yet
                    .filter { message ->
                        message.status is MessageStatus.Sent
                    }
            )
        )

        // The unfiltered copy goes into the map, unlike the saved copy.
        conversations[conversationId] = updatedConversation

        return updatedConversation
    }

    /**
     * The caller passes the message's localId as authorId; it is sent as the author metadata, and
     * this client DTO includes the app user id, unlike the one for plain sends.
     */
    private suspend fun createUploadFileRequestDto(
        authorId: String,
        fileUpload: MessageContent.FileUpload
    ): FileUpload =
        FileUpload(
            data = AuthorDto(
                userId = user.id,
                type = AuthorType.USER.value,
                client = clientMapper.createClientDto(
                    config.integrationId,
                    actionDispatcher.getClientId(),
                    actionDispatcher.getAppUserId()
                ),
                metadata = authorId
            ),
            metadata = MetadataDto(
                emptyMap()
            ),
            fileUpload = UploadFileDto(
                uri = fileUpload.uri,
                fileName = fileUpload.fileName,
                contentType = fileUpload.contentType,
                fileSize = fileUpload.fileSize
            )
        )

    companion object
}
