package app.conversation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.ThemeColors
import lorlavex.api.LorlaVex
import features.FeatureFlagManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import settings.MessagingSettings
import storage.MessagingStorage
import support.NewMessagesDividerHandler
import support.VisibleScreenTracker
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageStatus

/** Processing class for [ConversationScreen] data and interactions */
internal class ConversationScreenViewModel(
    initialSettings: MessagingSettings,
    themeColors: ThemeColors,
    private val lorlaVex: LorlaVex,
    private val messageLogEntryMapper: MessageLogEntryMapper,
    private val messagingStorage: MessagingStorage,
    private val newMessagesDividerHandler: NewMessagesDividerHandler,
    private val savedState: SavedStateHandle,
    private val visibleScreenTracker: VisibleScreenTracker,
    private val sdkCoroutineScope: CoroutineScope,
    private val conversationId: String?,
    private val featureFlagManager: FeatureFlagManager,
    private val dispatcherIO: CoroutineDispatcher,
    private val dispatcherDefault: CoroutineDispatcher,
) : ViewModel() {

    /**
     * Declared before _state on purpose: property initializers run in order, so the initial
     * divider check below sees this empty list. Moved below _state, it would still be unset at
     * that point. The collector further down replaces it with the latest full list on every
     * emission.
     */
    private var conversationsList: List<Conversation> = listOf()
    /**
     * The initial state reports CONNECTED regardless of the real connection, while
     * sdkConnectionState takes the SDK's current value.
     */
    private val _state = MutableStateFlow(
        ConversationScreenState(
            colorTheme = themeColors,
            settings = initialSettings,
            isSdkConnected = ConnectionStatus.CONNECTED,
            sdkConnectionState = lorlaVex.connectionStatus,
            showNewMessageDivider = newMessagesDividerHandler.shouldShowDivider(conversationsList),
        ),
    )

    internal val stateFlow: StateFlow<ConversationScreenState>
    init {
        stateFlow = _state.asStateFlow()
        // Runs in sdkCoroutineScope rather than viewModelScope, so clearing the ViewModel does not
        // cancel this collection.
        sdkCoroutineScope.launch {
            lorlaVex.user.filterNotNull().collect {
                // Null or empty fields are skipped, so nothing is synced and the stored fields are
                // left as they are.
                if (!it.conversationFields.isNullOrEmpty()) {
                    // Stored fields are cleared only after this call returns. If it throws, the
                    // clear never runs and the stored fields remain.
                    lorlaVex.updateConversationFields(
                        fields = it.conversationFields,
                        conversationId = conversationId,
                    )
                    // Clear the stored fields once they are synced
                    messagingStorage.updatePersistence(conversationId) { persistence ->
                        persistence.copy(conversationFields = emptyMap())
                    }
                }
            }
        }
    }

    init {
        // Collects and processes conversation related data in a collect block
        sdkCoroutineScope.launch {
            lorlaVex.conversations
                .map {
                    // Side effect inside map: the full list is recorded before this conversation
                    // is picked out. It stays current even when the distinct check below
                    // suppresses the emission.
                    conversationsList = it
                    // Null when conversationId is null or has no match. Consecutive nulls are then
                    // dropped by the distinct check.
                    it.firstOrNull { conversation ->
                        conversation.id == conversationId
                    }
                }
                .distinctUntilChangedBy { it?.updatedAt }
                .collect { conversation ->
                    _state.update {
                        // MutableStateFlow.update may re-run this lambda when another writer races
                        // it, so the mapping can be computed more than once per emission.
                        val messageLogState = updateMessageLogsFromConversation(conversation, conversationsList)
                        it.copy(
                            conversation = conversation,
                            conversationsList = conversationsList,
                            sdkConnectionState = lorlaVex.connectionStatus,
                            messageLog = messageLogState.messageLog,
                            mapOfDisplayedPostbackStatuses = messageLogState.mapOfDisplayedPostbackStatuses,
                            isShowingNotification = visibleScreenTracker.shouldShowInAppNotification(
                                conversationId,
                                conversationsList,
                            ),
                        )
                    }
                }
        }
    }

    fun dispatchAction(action: ConversationAction) {
        // Each action gets its own coroutine, which is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            when (action) {
                is ConversationAction.SendTextMessage -> {
                    lorlaVex.sendMessage(
                        message = Message.a(
                            MessageContent.Text(action.textMessage),
                            action.metadata,
                            action.payload,
                        ),
                        conversationId = action.conversationId,
                    )

                    // The composer is cleared only after sendMessage returns.
                    messagingStorage.updatePersistence(action.conversationId) {
                        it.copy(composerText = "")
                    }
                }
                is ConversationAction.ResendFailedMessage -> {
                    // The failed message is sent again unchanged.
                    lorlaVex.sendMessage(
                        message = action.failedMessageContainer.message,
                        conversationId = action.conversationId,
                    )
                }
                is ConversationAction.SendFormResponse -> {
                    val conversationId = action.conversationId
                    val formMessageContainer = action.formMessageContainer

                    // A failed form response is retried as a copy of the failed message with new
                    // content, keeping its other fields. Otherwise a fresh message is built.
                    lorlaVex.sendMessage(
                        message = if (formMessageContainer.message.status is MessageStatus.Failed) {
                            formMessageContainer.message.copy(
                                content = MessageContent.FormResponse(
                                    formMessageContainer.id,
                                    action.fields,
                                ),
                            )
                        } else {
                            // The stored draft of this form is dropped before it is sent
                            messagingStorage.updatePersistence(conversationId) { persistence ->
                                persistence.formDrafts.remove(formMessageContainer.id)
                                // remove mutates formDrafts in place, and the copy reuses that
                                // same map.
                                persistence.copy(formDrafts = persistence.formDrafts)
                            }

                            // This is a new send
                            Message.a(
                                MessageContent.FormResponse(
                                    formMessageContainer.id,
                                    action.fields,
                                ),
                            )
                        },
                        conversationId = conversationId,
                    )
                }
                is ConversationAction.UploadFiles -> {
                    val conversationId = action.conversationId
                    // One message per upload, sent one after another. An empty list sends nothing.
                    action.uploads.forEach {
                        lorlaVex.sendMessage(
                            message = Message.a(
                                MessageContent.FileUpload(
                                    it.uri,
                                    it.name,
                                    it.size,
                                    it.mimeType,
                                ),
                            ),
                            conversationId = conversationId,
                        )
                    }
                }
                is ConversationAction.SendActivityData -> {
                    lorlaVex.sendActivityData(
                        conversationId = action.conversationId,
                        activityData = action.activityData,
                    )
                }
                is ConversationAction.RetryConnection -> {
                    lorlaVex.retryConnection()
                }
                is ConversationAction.ReconnectConversation -> {
                    reconnectConversation()
                }
                is ConversationAction.DismissConversation -> {
                    _state.update {
                        hideNewMessagesDivider(it)
                    }
                }
                is ConversationAction.StopConversation -> {
                    _state.update {
                        clearTypingIndicator(it)
                    }
                }
                is ConversationAction.StartConversation -> {
                    _state.update {
                        resetState(it)
                    }
                }
                is ConversationAction.RefreshConversation -> {
                    _state.update {
                        showNewMessagesDivider(it)
                    }
                }
                is ConversationAction.LoadMoreMessages -> {
                    loadMoreMessages(action)
                }
                is ConversationAction.MarkConversationRead -> {
                    _state.value = copyCurrentState()
                }
                is ConversationAction.SendPostbackMessage -> {
                    val actionId = action.actionId
                    // This launches its own coroutine and returns at once, so sendPostback below
                    // does not wait for the LOADING state to be applied.
                    updatePostbackMessageStatus(
                        actionId = actionId,
                        status = RequestStatus.LOADING,
                        text = action.text,
                    )
                    withContext(dispatcherIO) {
                        lorlaVex.sendPostback(
                            conversationId = action.conversationId,
                            actionId = actionId,
                        )
                    }
                }
                is ConversationAction.PersistComposerText -> {
                    // Read, modify, then save the whole persistence object for this conversation.
                    messagingStorage.getPersistence(action.conversationId)
                        .copy(composerText = action.composerText)
                        .let {
                            messagingStorage.savePersistence(it)
                        }
                }
                is ConversationAction.ClearComposer -> {
                    _state.update { it.copy(showPostbackErrorBanner = false) }
                }
            }
        }
    }

    /**
     * A null actionId is passed through to PostbackStatusHelper. A null text keeps the previous
     * error text.
     */
    private fun updatePostbackMessageStatus(
        actionId: String?,
        status: RequestStatus,
        text: String?,
    ) {
        viewModelScope.launch {
            withContext(dispatcherDefault) {
                // One snapshot feeds both the postback map and the message log. The update below
                // writes those values over whatever the state holds by then.
                val currentState = stateFlow.value
                val (updatePostbacks, showPostbackError) = PostbackStatusHelper.update(
                    postbackMapToMutate = currentState.mapOfDisplayedPostbackStatuses,
                    postbackId = actionId,
                    status = status,
                )
                val messageLog = messageLogEntryMapper.applyPostbackStatuses(
                    postbackStatuses = updatePostbacks,
                    messageLog = currentState.messageLog,
                )

                // A null actionId is logged as an empty string.
                Logger.debug(
                    TAG,
                    "Postback state change, ${actionId ?: ""} $status",
                )

                _state.update {
                    it.copy(
                        messageLog = messageLog,
                        mapOfDisplayedPostbackStatuses = updatePostbacks,
                        showPostbackErrorBanner = showPostbackError,
                        postbackErrorText = text ?: stateFlow.value.postbackErrorText,
                    )
                }
            }
        }
    }

    /** Compares [Conversation] by updated at in descending order, newest conversations go first. */
    private class ConversationComparator : Comparator<Conversation> {
        override fun compare(a: Conversation, b: Conversation): Int {
            // Arguments are swapped for descending order. With updatedAt 5 and 3, compare(5-item,
            // 3-item) returns negative, so the newer one goes first. compareValues ranks null
            // lowest, so conversations without updatedAt end up last.
            return compareValues(b.updatedAt, a.updatedAt)
        }
    }

    /** Collects the conversationId from the state changes. */
    private class ConversationIdFlow(
        val upstream: Flow<ConversationScreenState>,
    ) : Flow<String> {
        /**
         * Every upstream state is forwarded through the collector below, which emits only the id.
         */
        override suspend fun collect(collector: FlowCollector<String>) {
            upstream.collect(ConversationIdCollector(collector))
        }
    }

    /** Implements [FlowCollector] to intercept [ConversationScreenState] changes. */
    private class ConversationIdCollector(
        val collector: FlowCollector<String>,
    ) : FlowCollector<ConversationScreenState> {
        /**
         * States with no conversation emit nothing. The same id is emitted again on every state
         * that carries it, since no distinct check is applied.
         */
        override suspend fun emit(value: ConversationScreenState) {
            value.conversation?.id?.let {
                collector.emit(it)
            }
        }
    }

    private companion object {
        private const val TAG = "ConversationScreenViewModel"
    }
}
