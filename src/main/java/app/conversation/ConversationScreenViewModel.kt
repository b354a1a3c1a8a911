/*
 * Holds one conversation screen's state as a single StateFlow that the UI reads. Three sources
 * write to it: two collectors started at construction (the kit's user and its conversation list),
 * the kit event listener registered in the last init block, and dispatchAction for user actions.
 * Loading goes through showLoadingAndRefreshState, which marks the state LOADING and starts
 * refreshState. refreshState picks the conversation to show, creating a user or a conversation
 * when needed, and rebuilds the message log. The proactive-notification flags live in the
 * SavedStateHandle and are restored before the first refresh, and the listener is removed in
 * onCleared.
 */
package app.conversation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.ThemeColors
import lorlavex.api.LorlaVex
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
import analytics.AnalyticsFactory
import android.view.View
import app.common.LoadMoreStatus
import app.common.UserState
import app.form.FieldEntry
import app.form.FieldGroup
import lorlavex.api.ConnectionStatus
import lorlavex.api.LorlaVexEvent
import lorlavex.api.LorlaVexEvent.ActivityEventReceived
import lorlavex.api.LorlaVexEvent.ConnectionStatusChanged
import lorlavex.api.LorlaVexEvent.ConversationAddedFailure
import lorlavex.api.LorlaVexEvent.ConversationAddedSuccess
import lorlavex.api.LorlaVexEvent.ConversationRemovedFailure
import lorlavex.api.LorlaVexEvent.ConversationRemovedSuccess
import lorlavex.api.LorlaVexEvent.ConversationUpdated
import lorlavex.api.LorlaVexEvent.LoadMoreMessages
import lorlavex.api.LorlaVexEvent.LogoutUserCompleted
import lorlavex.api.LorlaVexEvent.MessageReceived
import lorlavex.api.LorlaVexEvent.MessageUpdated
import lorlavex.api.LorlaVexEvent.PersistedUserReceived
import lorlavex.api.LorlaVexEvent.PostbackFailure
import lorlavex.api.LorlaVexEvent.PostbackSuccess
import lorlavex.api.LorlaVexEvent.ProactiveMessageStatusChanged
import lorlavex.api.LorlaVexEvent.PushTokenPrepared
import lorlavex.api.LorlaVexEvent.PushTokenUpdateResult
import lorlavex.api.LorlaVexEvent.UserAccessRevoked
import lorlavex.api.LorlaVexEvent.UserUpdated
import lorlavex.api.LorlaVexException
import lorlavex.api.EventListener
import lorlavex.api.Result
import events.AnalyticsEventType
import featureflags.FeatureFlagManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.updateAndGet
import sdk.conversation.model.ActivityData
import sdk.conversation.model.ConversationStatus
import sources.AnalyticsSource
import support.ConversationReadChecker
import zendesk.conversationkit.android.model.Author
import zendesk.conversationkit.android.model.User
import zendesk.messaging.android.internal.conversationscreen.cache.StoredForm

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
    sdkCoroutineScope: CoroutineScope,
    private var conversationId: String?,
    private val featureFlagManager: FeatureFlagManager,
    private val dispatcherIO: CoroutineDispatcher,
    private val dispatcherDefault: CoroutineDispatcher,
) : ViewModel() {

    private val messagingSettings: MessagingSettings = initialSettings

    private val savedStateHandle: SavedStateHandle = savedState

    private var conversationsList: List<Conversation> = listOf()
    /**
     * This is the starting state before any conversation is loaded. Property initializers run in
     * declaration order, so conversationsList is still the empty list here and the divider flag is
     * computed from no conversations. The connection flag starts as CONNECTED, while
     * sdkConnectionState copies the kit's current status.
     */
    private val _state = MutableStateFlow(
        ConversationScreenState(
            colorTheme = themeColors,
            settings = initialSettings,
            title = messagingSettings.title,
            description = messagingSettings.description,
            toolbarImageUrl = messagingSettings.toolbarImageUrl,
            isSdkConnected = ConnectionStatus.CONNECTED,
            sdkConnectionState = lorlaVex.connectionStatus,
            showNewMessageDivider = newMessagesDividerHandler.shouldShowDivider(conversationsList),
        ),
    )

    /**
     * Read-only view of _state handed to the UI. Every write goes through _state or its alias
     * state.
     */
    internal val stateFlow: StateFlow<ConversationScreenState>
    init {
        stateFlow = _state.asStateFlow()
        // Runs in viewModelScope, so clearing the ViewModel ends this collection.
        viewModelScope.launch {
            // Every non-null user the kit emits is checked. Conversation fields it carries are
            // sent for whatever conversationId holds at that moment, so after switchConversation
            // they go to the new conversation.
            lorlaVex.user.filterNotNull().collect {
                if (!it.conversationFields.isNullOrEmpty()) {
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
        // Collects and processes conversation related data in a collect block, until the ViewModel is cleared
        viewModelScope.launch {
            // A new state is produced only when the matched conversation's updatedAt differs from
            // the previous emission. Two lists in which it has the same updatedAt count as one,
            // and repeated null matches emit only once. A change to some other conversation
            // therefore reaches the state's conversationsList only together with a change to this
            // one.
            lorlaVex.conversations
                .map {
                    // Assigned inside map, ahead of the distinct step, so the field holds the
                    // latest list even for emissions that are filtered out. The result is the
                    // conversation whose id equals conversationId, or null when none does.
                    conversationsList = it
                    it.firstOrNull { conversation ->
                        conversation.id == conversationId
                    }
                }
                .distinctUntilChangedBy { it?.updatedAt }
                .collect { conversation ->
                    _state.update {
                        // The update block can run more than once if the state changes
                        // concurrently. It rebuilds the log from the matched conversation and
                        // reapplies the postback statuses on display. With a null conversation,
                        // the log and postback map already in state are carried over.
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

    /**
     * Each action runs in its own coroutine on viewModelScope, so this returns at once. Two
     * actions dispatched back to back are not awaited against each other; only the steps inside
     * one branch are ordered.
     */
    fun dispatchAction(action: ConversationAction) {
        viewModelScope.launch {
            when (action) {
                is ConversationAction.SendTextMessage -> {
                    lorlaVex.sendMessage(
                        message = Message.create(
                            MessageContent.Text(action.textMessage),
                            action.metadata,
                            action.payload,
                        ),
                        conversationId = action.conversationId,
                    )

                    // The draft is cleared only after the send call returns. It is cleared for the
                    // action's conversation id, not for the conversation on screen.
                    messagingStorage.updatePersistence(action.conversationId) {
                        it.copy(composerText = "")
                    }
                }
                is ConversationAction.ResendFailedMessage -> {
                    // The failed message object is sent again as it is, with no new content built.
                    lorlaVex.sendMessage(
                        message = action.failedMessageItem.message,
                        conversationId = action.conversationId,
                    )
                }
                is ConversationAction.SendFormResponse -> {
                    val conversationId = action.conversationId
                    val formMessageItem = action.formMessageItem

                    // A form whose earlier send failed is resent as a copy of that message
                    // carrying the new field answers. Any other form becomes a brand-new message.
                    // Both put the form message's id and the fields into the response content, and
                    // only the new-send path touches the stored drafts.
                    lorlaVex.sendMessage(
                        message = if (formMessageItem.message.status is MessageStatus.Failed) {
                            formMessageItem.message.copy(
                                content = MessageContent.FormResponse(
                                    formMessageItem.id,
                                    action.fields,
                                ),
                            )
                        } else {
                            // The stored draft of this form is dropped before it is sent
                            messagingStorage.updatePersistence(conversationId) { persistence ->
                                persistence.formDrafts.remove(formMessageItem.id)
                                persistence.copy(formDrafts = persistence.formDrafts)
                            }

                            // This is a new send
                            Message.create(
                                MessageContent.FormResponse(
                                    formMessageItem.id,
                                    action.fields,
                                ),
                            )
                        },
                        conversationId = conversationId,
                    )
                }
                is ConversationAction.UploadFiles -> {
                    val conversationId = action.conversationId
                    // Each upload becomes its own file message, sent one after another in list
                    // order. An empty list sends nothing.
                    action.uploads.forEach {
                        lorlaVex.sendMessage(
                            message = Message.create(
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
                    // The status is read after retryConnection returns. Only a FAILED refresh
                    // triggers a reload, so a screen that loaded fine is not put back into
                    // LOADING.
                    lorlaVex.retryConnection()
                    // A conversation that failed to load is loaded again.
                    if (stateFlow.value.status == RefreshStatus.FAILED) reconnectConversation()
                }
                is ConversationAction.ReconnectConversation -> {
                    reconnectConversation()
                }
                is ConversationAction.ShowDeniedPermission -> {
                    _state.update {
                        showDeniedPermissionState(it)
                    }
                }
                is ConversationAction.HideMessageComposer -> {
                    _state.update {
                        hideMessageComposer(it)
                    }
                }
                is ConversationAction.DismissDeniedPermission -> {
                    _state.update {
                        hideDeniedPermissionState(it)
                    }
                }
                is ConversationAction.ShowMessageComposer -> {
                    _state.update {
                        showMessageComposer(it)
                    }
                }
                is ConversationAction.LoadMoreMessages -> {
                    loadMoreMessages(action)
                }
                is ConversationAction.HideSeeLatestView -> {
                    _state.value = hideSeeLatestViewState()
                }
                is ConversationAction.SendPostbackMessage -> {
                    val actionId = action.actionId
                    // The LOADING state is applied before the postback is sent, so its result can't
                    // be overwritten by it.
                    updatePostbackMessageStatus(
                        actionId = actionId,
                        status = PostbackStatus.LOADING,
                        text = action.text,
                    ).join()
                    // Nothing here waits for a result. In this class, the SUCCESS and FAILED
                    // postback statuses are set only by the PostbackSuccess and PostbackFailure
                    // event handlers.
                    withContext(dispatcherIO) {
                        lorlaVex.sendPostback(
                            conversationId = action.conversationId,
                            actionId = actionId,
                        )
                    }
                }
                is ConversationAction.PersistComposerText -> {
                    // Reads the stored record for the conversation, replaces only the composer
                    // text and writes the whole record back.
                    messagingStorage.getPersistence(action.conversationId)
                        .copy(composerText = action.composerText)
                        .let {
                            messagingStorage.savePersistence(it)
                        }
                }
                is ConversationAction.DismissPostbackError -> {
                    _state.update { it.copy(showPostbackErrorBanner = false) }
                }
            }
        }
    }

    /**
     * Returns the launched Job so a caller can join it, as SendPostbackMessage does; the event
     * handlers do not wait for it. The work runs on the default dispatcher. PostbackFailure passes
     * a null actionId, and the logged id is then empty.
     */
    private fun updatePostbackMessageStatus(
        actionId: String?,
        status: PostbackStatus,
        text: String?,
    ): Job {
        return viewModelScope.launch {
            withContext(dispatcherDefault) {
                // The postback map comes from a snapshot; the statuses are applied to the message
                // log the state holds when the update below runs.
                val currentState = stateFlow.value
                // The helper returns the new status map and whether the error banner should show.
                // It works on the map taken from the snapshot above, not on the state seen inside
                // the update.
                val (updatePostbacks, showPostbackError) = PostbackStatusHelper.update(
                    postbackMapToMutate = currentState.mapOfDisplayedPostbackStatuses,
                    postbackId = actionId,
                    status = status,
                )
                Logger.debug(
                    TAG,
                    "Postback state change, ${actionId ?: ""} $status",
                )

                // Keeps the previous error text when none is given. The SUCCESS and FAILED updates
                // both pass null, so they leave whatever text the last SendPostbackMessage set.
                _state.update {
                    it.copy(
                        messageLog = messageLogEntryMapper.applyPostbackStatuses(
                            mapOfPostbackStatuses = updatePostbacks,
                            messageLogEntryList = it.messageLog,
                        ),
                        mapOfDisplayedPostbackStatuses = updatePostbacks,
                        showPostbackErrorBanner = showPostbackError,
                        postbackErrorText = text ?: stateFlow.value.postbackErrorText,
                    )
                }
            }
        }
    }

    /** Compares [Conversation] by updated at in descending order, newest conversations go first. */
    private class ConversationRecencyComparator : Comparator<Conversation> {
        override fun compare(a: Conversation, b: Conversation): Int {
            // The arguments are swapped, which reverses the natural order. For updatedAt values 10
            // and 20, compare(10, 20) returns compareValues(20, 10), a positive number, so the
            // conversation at 20 sorts first.
            return compareValues(b.updatedAt, a.updatedAt)
        }
    }

    /** Collects the conversationId from the state changes. */
    private class ConversationIdFlow(
        val upstream: Flow<ConversationScreenState>,
    ) : Flow<String> {
        /**
         * Each collection goes through a new ConversationIdCollector. It emits the id of every
         * state that has a conversation and skips states without one; states repeating the same
         * conversation repeat the id.
         */
        override suspend fun collect(collector: FlowCollector<String>) {
            upstream.collect(ConversationIdCollector(collector))
        }
    }

    /** Implements [FlowCollector] to intercept [ConversationScreenState] changes. */
    private class ConversationIdCollector(
        val collector: FlowCollector<String>,
    ) : FlowCollector<ConversationScreenState> {
        override suspend fun emit(value: ConversationScreenState) {
            value.conversation?.id?.let {
                collector.emit(it)
            }
        }
    }

    /**
     * The message log of conversation, with the postback states on display applied; the state as
     * it is when there is no conversation.
     */
    private fun updateMessageLogsFromConversation(
        conversation: Conversation?,
        conversationsList: List<Conversation>,
    ): ConversationScreenState {
        // Returns a full state copy, but the collector at construction takes only its messageLog
        // and postback map.
        if (conversation == null) return _state.value
        // The rebuilt log resets load-more to NONE and keeps the typing user currently in state.
        val messageLog = messageLogEntryMapper.buildLogEntries(
            conversation = conversation,
            newMessageDividerDate = newMessagesDividerHandler.getLastReadTime(conversation.id),
            userTyping = _state.value.typingUser,
            loadMoreStatus = LoadMoreStatus.NONE,
        )
        return _state.value.copy(
            messageLog = messageLogEntryMapper.applyPostbackStatuses(
                mapOfPostbackStatuses = _state.value.mapOfDisplayedPostbackStatuses,
                messageLogEntryList = messageLog,
            ),
        )
    }

    /**
     * Keeps the current state instead of resetting it, and leaves the scroll flag untouched.
     */
    private fun reconnectConversation() = showLoadingAndRefreshState(shouldScroll = false)

    companion object {
        private const val TAG = "ConversationScreenViewModel"
        private const val NOTIFICATION_ID = "NOTIFICATION_ID"
        private const val HAS_SENT_PROACTIVE_REFERRAL_DATA = "HAS_SENT_PROACTIVE_REFERRAL_DATA"
        private const val HAS_REPLIED_TO_PROACTIVE_MESSAGE = "HAS_REPLIED_TO_PROACTIVE_MESSAGE"
    }

    /**
     * The refresh job started last, if any. showLoadingAndRefreshState cancels it before starting
     * another, so an older refresh can't write over a newer one.
     */
    private var activeJob: Job? = null

    /**
     * Id of the proactive notification, restored from the saved state in init. It is null when
     * there is none.
     */
    private var notificationId: Int? = null

    /**
     * Both flags are written to the SavedStateHandle whenever they are set, so they survive
     * process recreation along with the notification id.
     */
    private var hasSentProactiveReferralData = false
    private var hasRepliedToProactiveMessage = false

    /**
     * Exposes the notification id only until the referral data has been sent. With id 7 and the
     * flag false it returns 7; once the flag is true it returns null. After a successful referral,
     * later user or conversation creation no longer passes the id.
     */
    private fun getVisibleNotificationId(): Int? =
        notificationId.takeIf { !hasSentProactiveReferralData }

    /**
     * Must run before the state takes the new conversation, because the old count is read from the
     * state. Messages by the conversation's last author are counted in the old and new versions; 2
     * before and 3 after counts as a reply and is tracked. This happens at most once, and never
     * without a notification id. A missing old conversation counts as 0.
     */
    private fun checkProactiveReply(event: ConversationUpdated) {
        val proactiveNotificationId = notificationId ?: return
        if (hasRepliedToProactiveMessage) return
        val oldAgentMessageCount =
            stateFlow.value.conversation
                ?.messages
                ?.count { it.isFromAuthor(event.conversation.lastAuthor) }
                ?: 0
        val newAgentMessageCount = event.conversation.messages.count { it.isFromAuthor(event.conversation.lastAuthor) }
        if (newAgentMessageCount > oldAgentMessageCount) {
            val analyticsTracker = AnalyticsFactory.getTracker(AnalyticsSource.MESSAGING)
            analyticsTracker?.trackEvent(proactiveNotificationId, AnalyticsEventType.REPLIED_TO)
            hasRepliedToProactiveMessage = true
            savedStateHandle[HAS_REPLIED_TO_PROACTIVE_MESSAGE] = true
        }
    }

    // The kit calls its listeners on its own threads; the events are handled in order on the main thread.
    private val lorlaVexListener = EventListener { event -> viewModelScope.launch { handleLorlaVexEvent(event) } }

    // Internal mutable state, exposed publicly as an immutable StateFlow.
    private val state: MutableStateFlow<ConversationScreenState> =
        _state

    /**
     * The order matters. The saved notification id and flags are restored before
     * trackConversationOpened and the first refresh read them. The listener is registered before
     * the refresh starts, so events arriving during the load are handled.
     */
    init {
        notificationId =
            savedStateHandle.getLiveData<Int?>(NOTIFICATION_ID).value
        hasSentProactiveReferralData =
            savedStateHandle.getLiveData(HAS_SENT_PROACTIVE_REFERRAL_DATA, false).value ?: false
        hasRepliedToProactiveMessage =
            savedStateHandle.getLiveData(HAS_REPLIED_TO_PROACTIVE_MESSAGE, false).value ?: false
        trackConversationOpened()
        lorlaVex.addEventListener(lorlaVexListener)
        // Initiate loading the conversation screen state.
        showLoadingAndRefreshState(shouldScroll = false)
    }

    fun getStateFlow(): StateFlow<ConversationScreenState> = stateFlow

    fun updateTheme(newTheme: ThemeColors) {
        if (stateFlow.value.colorTheme == newTheme) return
        state.update { it.copy(colorTheme = newTheme) }
    }

    /**
     * Pairs with the registration in init. Without it the kit would keep calling into a cleared
     * view model.
     */
    override fun onCleared() {
        super.onCleared()
        lorlaVex.removeEventListener(lorlaVexListener)
    }

    /**
     * A TYPING_START with an avatar URL gives a User typing state. Every other activity, including
     * a typing start without an avatar, gives Guest. An unchanged value returns early so no log is
     * rebuilt. The typing user is stored only when the event's conversation is the one shown;
     * otherwise the state is left as it was.
     */
    private fun handleTypingEvent(event: LorlaVexEvent.ActivityEventReceived) {
        val activityData = event.activityEvent
        val avatarUrl = activityData.avatarUrl
        val newTypingUser =
            if (activityData.activity == ActivityData.TYPING_START && avatarUrl != null) {
                UserState.User(avatarUrl)
            } else {
                UserState.Guest
            }

        if (stateFlow.value.typingUser == newTypingUser) return

        stateFlow.value.conversation?.let { conversation ->
            if (conversation.id == activityData.conversationId) {
                // The log is rebuilt from the state's conversation with load-more reset to NONE.
                // The returned state is not used.
                state.updateAndGet { currentState ->
                    currentState.copy(
                        messageLog =
                            messageLogEntryMapper.buildLogEntries(
                                conversation = conversation,
                                newMessageDividerDate = newMessagesDividerHandler.getLastReadTime(conversation.id),
                                userTyping = newTypingUser,
                                loadMoreStatus = LoadMoreStatus.NONE,
                            ),
                        typingUser = newTypingUser,
                    )
                }
            }
        }
    }

    /**
     * Seven event types change the screen; every other listed type is only logged by its class
     * name.
     */
    private fun handleLorlaVexEvent(lorlaVexEvent: LorlaVexEvent) {
        when (lorlaVexEvent) {
            is ConversationUpdated -> handleConversationUpdated(lorlaVexEvent)
            is ConnectionStatusChanged -> handleConnectionStatusChanged(lorlaVexEvent)
            is ActivityEventReceived -> handleTypingEvent(lorlaVexEvent)
            is MessageReceived -> handleMessageReceived(lorlaVexEvent.conversationId)
            is MessageUpdated -> handleMessageUpdated(lorlaVexEvent.conversationId)
            is PostbackFailure -> handlePostbackFailed()
            is PostbackSuccess -> handlePostbackSucceeded(lorlaVexEvent)

            is UserUpdated,
            is PushTokenPrepared,
            is PushTokenUpdateResult,
            is ConversationAddedSuccess,
            is ConversationAddedFailure,
            is ConversationRemovedSuccess,
            is ConversationRemovedFailure,
            is LoadMoreMessages,
            is LogoutUserCompleted,
            is PersistedUserReceived,
            is ProactiveMessageStatusChanged,
            is UserAccessRevoked,
            -> {
                Logger.info(TAG, "${lorlaVexEvent::class.java.simpleName} received.")
            }
        }
    }

    /**
     * Any exception while resolving the conversation or reading the draft marks the state FAILED
     * with input blocked, and RetryConnection reloads from that state. On success the stored
     * composer draft for that conversation is restored. The divider handler is given the
     * conversation only when it has messages.
     */
    private suspend fun refreshState() {
        try {
            val conversation: Conversation = resolveConversation()
            val compose = retrieveInitialText(conversation.id)
            if (conversation.messages.isNotEmpty()) {
                newMessagesDividerHandler.handleConversation(conversation)
            }
            // Finally, refresh state using the settings.
            state.update { currentState ->
                buildConversationState(
                    currentState,
                    conversation,
                    compose,
                    status = RefreshStatus.SUCCESS,
                )
            }
        } catch (throwable: Throwable) {
            state.update { it.copy(status = RefreshStatus.FAILED, blockChatInput = true) }
            Logger.info(TAG, "Unable to refresh Conversation State: ${throwable.message}")
        }
    }

    /**
     * Chooses in this order: the explicit conversationId, then the user's newest IDLE
     * conversation, then the user's first active one, else a newly created one.
     * latestClosedConversationId runs first in every case, so the current user is fetched or
     * created even when an id was given.
     */
    private suspend fun resolveConversation(): Conversation {
        val latestClosedConversationId = latestClosedConversationId()
        val currentConversationId = conversationId

        return if (currentConversationId != null) {
            getRemoteConversation(currentConversationId)
        } else if (latestClosedConversationId != null) {
            getProactiveConversation(latestClosedConversationId)
        } else {
            val currentUser = getCurrentUser()
            getConversationForUser(currentUser)
        }
    }

    /**
     * Stops when the conversation has no earlier messages or a load is already running, so
     * repeated scroll triggers start only one request. Otherwise the log shows a loading row and
     * the kit is asked for more messages with the conversation id and timestamp. The log is then
     * rebuilt from the fetched conversation, or it shows the failed row.
     */
    private suspend fun loadMoreMessages(action: ConversationAction.LoadMoreMessages) {
        val paginationId: String = action.conversationId // Conversation id to fetch next set of paginated messages.
        val paginationTs: Double = action.beforeTimestamp
        // Uses the displayed conversation whenever there is one, so hasPrevious comes from the
        // state. It is fetched by id only when nothing is shown.
        val conversation = getConversation(paginationId)

        if (!conversation.hasPrevious ||
            state.value.loadMoreStatus == LoadMoreStatus.LOADING
        ) {
            Logger.info(
                TAG,
                "Conversation screen reaches to the top of the screen and no more items.",
            )
            return
        }

        state.update { currentState -> showLoadMoreMessagesProgressBar(currentState, paginationId) }
        when (lorlaVex.loadMoreMessages(paginationId, paginationTs)) {
            is Result.Success -> {
                // The kit's conversation holds the page just loaded; the state's does not yet. It is read
                // before the update, whose block runs again whenever the state changed meanwhile.
                val conversation = getRemoteConversation(paginationId)
                state.update { currentState -> hideLoadMoreMessagesProgressBar(currentState, conversation) }
            }

            is Result.Failure -> {
                // FAILED stays in loadMoreStatus, and handleConnectionStatusChanged checks it to
                // retry once the connection returns.
                state.update { currentState -> failedLoadMoreMessagesProgressBar(currentState, paginationId) }
            }
        }
    }

    private suspend fun getConversation(paginationId: String): Conversation =
        stateFlow.value.conversation ?: getRemoteConversation(paginationId)

    /**
     * Records the new status first. It refreshes only when the connection is CONNECTED_REALTIME
     * and the screen is neither loading nor failed; a FAILED screen waits for RetryConnection
     * instead.
     */
    private fun handleConnectionStatusChanged(event: ConnectionStatusChanged) {
        Logger.info(TAG, "ConnectionStatusChanged received with value ${event.connectionStatus}")
        state.update { it.copy(connectionStatus = event.connectionStatus) }
        val refreshStatus = stateFlow.value.status
        val isConnectionRestored = event.connectionStatus == ConnectionStatus.CONNECTED_REALTIME
        val isNotLoading = refreshStatus != RefreshStatus.LOADING
        val isNotFailed = refreshStatus != RefreshStatus.FAILED

        if (isConnectionRestored && isNotLoading && isNotFailed) {
            activeJob.let {
                if (it == null || it.isActive) {
                    activeJob =
                        this@ConversationScreenViewModel.viewModelScope.launch {
                            refreshState()

                            // After the refresh, a failed page load is retried using the id and
                            // the timestamp of the last message in the conversation's message
                            // list.
                            if (stateFlow.value.loadMoreStatus == LoadMoreStatus.FAILED) {
                                stateFlow.value.conversation?.let {
                                    loadMoreMessages(
                                        ConversationAction.LoadMoreMessages(
                                            it.id,
                                            it.messages.last().timestamp,
                                        ),
                                    )
                                }
                            }
                        }
                }
            }
        }
    }

    /**
     * Updates for other conversations are ignored, and so are all updates while no conversation is
     * shown. The composer text in state is kept rather than reread from storage, and the refresh
     * status is left unchanged.
     */
    private fun handleConversationUpdated(event: ConversationUpdated) {
        Logger.info(
            TAG,
            "ConversationUpdated received for the conversation with id ${event.conversation.id}",
        )
        val eventConversationId = event.conversation.id
        val stateConversationId = state.value.conversation?.id
        if (eventConversationId != stateConversationId) return

        saveConversationUpdate(event)
        checkProactiveReply(event)
        state.update { currentState ->
            buildConversationState(currentState, event.conversation, currentState.composerText)
        }
    }

    /**
     * Acts only when this conversation is on screen: it reports the conversation as read and shows
     * the see-latest view.
     */
    private fun handleMessageReceived(conversationId: String) {
        if (visibleScreenTracker.isConversationVisible(conversationId)) {
            dispatchAction(ConversationAction.SendActivityData(ActivityData.CONVERSATION_READ, conversationId))
            state.value = showSeeLatestViewState()
        }
    }

    private fun handleMessageUpdated(conversationId: String) {
        if (visibleScreenTracker.isConversationVisible(conversationId)) {
            state.value = hideSeeLatestViewState()
        }
    }

    /**
     * PostbackFailure carries no action id in this handler, so null is passed and the helper
     * decides which entries change.
     */
    private fun handlePostbackFailed() {
        updatePostbackMessageStatus(
            actionId = null,
            status = PostbackStatus.FAILED,
            text = null,
        )
    }

    private fun handlePostbackSucceeded(event: PostbackSuccess) {
        updatePostbackMessageStatus(
            actionId = event.actionId,
            status = PostbackStatus.SUCCESS,
            text = null,
        )
    }

    /**
     * Builds a new [ConversationScreenState] object.
     *
     * @param currentState The current [ConversationScreenState] object.
     * @param conversation The [Conversation] object that have been refreshed from the Conversation Kit.
     * @param compose The new compose text if the current conversation has been refreshed. An update from within the
     *                current conversation keeps the text the state holds.
     * @param status Refresh Status.
     */
    private fun buildConversationState(
        currentState: ConversationScreenState,
        conversation: Conversation,
        compose: String,
        status: RefreshStatus? = null,
    ): ConversationScreenState {
        // Title and toolbar image come from the resolved author when selectFeatureValue allows it,
        // otherwise from the settings. The composer is made visible and the denied-permission
        // notice hidden. The refresh status is overwritten only when one is passed, so
        // ConversationUpdated keeps the current status.
        val conversationAuthor: Author? = AuthorResolver.resolve(conversation)
        // Create MessageLog items according to the conversation.
        val messageLogList =
            messageLogEntryMapper.buildLogEntries(
                conversation = conversation,
                newMessageDividerDate = newMessagesDividerHandler.getLastReadTime(conversation.id),
                userTyping = currentState.typingUser,
                loadMoreStatus = LoadMoreStatus.NONE,
            )

        // Block chat input when last message is a form that has not been answered.
        val blockChatInput =
            when (val lastMessage = conversation.messages.lastOrNull()?.content) {
                is MessageContent.Form -> lastMessage.blocksChatInput
                else -> false
            }

        // The checker's verdict on whether the conversation is read becomes shouldAnnounceMessage.
        val isConversationRead = ConversationReadChecker.isRead(conversation)

        return currentState.copy(
            title = selectFeatureValue(conversationAuthor?.displayName, messagingSettings.title),
            toolbarImageUrl =
                selectFeatureValue(
                    value = conversationAuthor?.avatarUrl,
                    default = messagingSettings.toolbarImageUrl,
                ),
            messageLog = messageLogList,
            conversation = conversation,
            blockChatInput = blockChatInput,
            messageComposerVisibility = View.VISIBLE,
            connectionStatus = currentState.connectionStatus,
            composerText = compose,
            typingUser = currentState.typingUser,
            showDeniedPermission = false,
            loadMoreStatus = currentState.loadMoreStatus,
            shouldAnnounceMessage = isConversationRead,
            status = status ?: currentState.status,
        ).also {
            Logger.info(TAG, "Creating a new conversationState")
        }
    }

    /**
     * Falls back to default when the flag is off or the value is null. With the flag off, the
     * settings title wins even when the author has a name. With the flag on and a non-null author
     * name, that name is used.
     */
    private fun <T> selectFeatureValue(
        value: T?,
        default: T,
    ): T =
        when {
            !featureFlagManager.isEnabled() || value == null -> default
            else -> value ?: default
        }

    private fun hideDeniedPermissionState(it: ConversationScreenState): ConversationScreenState {
        return it.copy(showDeniedPermission = false)
    }

    private fun showDeniedPermissionState(it: ConversationScreenState): ConversationScreenState {
        return it.copy(showDeniedPermission = true)
    }

    /**
     * Called inside a state update after a successful page load. It puts the freshly fetched
     * conversation into state and sets loadMoreStatus to null rather than NONE.
     */
    private fun hideLoadMoreMessagesProgressBar(
        currentState: ConversationScreenState,
        conversation: Conversation,
    ): ConversationScreenState {
        return currentState.copy(
            conversation = conversation,
            messageLog =
                messageLogEntryMapper.buildLogEntries(
                    conversation = conversation,
                    newMessageDividerDate = newMessagesDividerHandler.getLastReadTime(conversation.id),
                    loadMoreStatus = LoadMoreStatus.NONE,
                    userTyping = currentState.typingUser,
                ),
            loadMoreStatus = null,
        )
    }

    /**
     * Suspends inside the state update to get the conversation. Both the log row and
     * loadMoreStatus become LOADING, and loadMoreMessages checks that status to refuse a second
     * load.
     */
    private suspend fun showLoadMoreMessagesProgressBar(
        currentState: ConversationScreenState,
        id: String,
    ): ConversationScreenState {
        val conversation: Conversation = getConversation(id)

        return currentState.copy(
            messageLog =
                messageLogEntryMapper.buildLogEntries(
                    conversation = conversation,
                    newMessageDividerDate = newMessagesDividerHandler.getLastReadTime(conversation.id),
                    loadMoreStatus = LoadMoreStatus.LOADING,
                    userTyping = currentState.typingUser,
                ),
            loadMoreStatus = LoadMoreStatus.LOADING,
        )
    }

    /**
     * Same rebuild as the loading case, but with FAILED, which handleConnectionStatusChanged later
     * checks.
     */
    private suspend fun failedLoadMoreMessagesProgressBar(
        currentState: ConversationScreenState,
        id: String,
    ): ConversationScreenState {
        val conversation: Conversation = getConversation(id)

        return currentState.copy(
            messageLog =
                messageLogEntryMapper.buildLogEntries(
                    conversation = conversation,
                    newMessageDividerDate = newMessagesDividerHandler.getLastReadTime(conversation.id),
                    loadMoreStatus = LoadMoreStatus.FAILED,
                    userTyping = currentState.typingUser,
                ),
            loadMoreStatus = LoadMoreStatus.FAILED,
        )
    }

    /**
     * With shouldScroll the state is rebuilt from scratch, keeping only the theme and the
     * settings' title, description and image. The previous conversation's log and composer text
     * disappear while the new one loads. Without it, the current state is kept and only marked
     * LOADING with input blocked.
     */
    private fun showLoadingAndRefreshState(shouldScroll: Boolean) {
        // Show the loading indicator before refreshing the state.
        state.update { currentState ->
            if (shouldScroll) {
                ConversationScreenState(
                    colorTheme = currentState.colorTheme,
                    title = messagingSettings.title,
                    description = messagingSettings.description,
                    toolbarImageUrl = messagingSettings.toolbarImageUrl,
                    blockChatInput = true,
                    status = RefreshStatus.LOADING,
                    scrollToTheBottom = shouldScroll,
                )
            } else {
                currentState.copy(
                    blockChatInput = true,
                    status = RefreshStatus.LOADING,
                )
            }
        }
        // Cancels any refresh still running before starting the new one, so only the latest
        // refresh sets SUCCESS or FAILED.
        activeJob?.cancel()

        activeJob =
            viewModelScope.launch {
                refreshState()
            }

        // The scroll request is cleared one second later, so states produced after that carry
        // false again.
        if (shouldScroll) {
            viewModelScope.launch {
                delay(1000)
                state.update { currentState ->
                    currentState.copy(
                        scrollToTheBottom = false,
                    )
                }
            }
        }
    }

    private fun saveConversationUpdate(event: ConversationUpdated) {
        // New messages are recorded for the divider only while the screen is not visible.
        if (!visibleScreenTracker.isScreenVisible()) newMessagesDividerHandler.handleConversation(event.conversation)
    }

    private fun hideMessageComposer(it: ConversationScreenState): ConversationScreenState {
        return it.copy(messageComposerVisibility = View.GONE)
    }

    private fun showMessageComposer(it: ConversationScreenState): ConversationScreenState {
        return it.copy(messageComposerVisibility = View.VISIBLE)
    }

    private fun hideSeeLatestViewState(): ConversationScreenState {
        return stateFlow.value.copy(shouldSeeLatestViewVisible = false)
    }

    private fun showSeeLatestViewState(): ConversationScreenState {
        return stateFlow.value.copy(shouldSeeLatestViewVisible = true)
    }

    private fun trackConversationOpened() {
        val analyticsTracker = AnalyticsFactory.getTracker(AnalyticsSource.MESSAGING)
        analyticsTracker?.trackEvent(notificationId, AnalyticsEventType.CONVERSATION_OPENED)
    }

    /**
     * The id is set before the refresh so that resolveConversation picks this conversation.
     * shouldScroll = true resets the whole state.
     */
    fun switchConversation(conversationId: String) {
        this.conversationId = conversationId
        showLoadingAndRefreshState(shouldScroll = true)
    }

    /**
     * Uses the kit's user when present; otherwise it creates one, passing the notification id only
     * while the referral is unsent. On UserNotCreated the kit's user is read again, and
     * UserNotFound is thrown if it is still absent. Other failures are rethrown and end up in
     * refreshState's catch.
     */
    private suspend fun getCurrentUser(): User =
        lorlaVex.user.value ?: run {
            Logger.error(TAG, "No user created yet, creating user to show the conversation.")
            when (val lorlaVexResult = lorlaVex.createUser(getVisibleNotificationId())) {
                is Result.Success -> {
                    if (notificationId != null && !hasSentProactiveReferralData) {
                        hasSentProactiveReferralData = true
                        savedStateHandle[HAS_SENT_PROACTIVE_REFERRAL_DATA] = true
                    }
                    lorlaVexResult.value
                }

                is Result.Failure -> {
                    when (lorlaVexResult.cause) {
                        is LorlaVexException.UserNotCreated ->
                            lorlaVex.user.value
                                ?: throw LorlaVexException.UserNotFound

                        else -> throw lorlaVexResult.cause
                    }
                }
            }
        }

    /**
     * Opens the user's first active conversation, through the proactive referral while a
     * notification id is visible. When no conversation is active, it creates one.
     */
    private suspend fun getConversationForUser(currentUser: User): Conversation {
        val conversationId = findActiveConversationId(currentUser)
        return if (conversationId != null) {
            getProactiveConversation(conversationId)
        } else {
            Logger.error(
                TAG,
                "No default conversation found creating a new conversation with proactive ${notificationId != null}",
            )
            createConversation()
        }
    }

    private suspend fun createConversation(): Conversation {
        // Failures are thrown. On success the referral flag is set when a notification id exists
        // and was unsent, because getVisibleNotificationId passed it with the request.
        return when (val lorlaVexResult = lorlaVex.createConversation(getVisibleNotificationId())) {
            is Result.Failure -> throw lorlaVexResult.cause

            is Result.Success -> {
                if (notificationId != null && !hasSentProactiveReferralData) {
                    hasSentProactiveReferralData = true
                    savedStateHandle[HAS_SENT_PROACTIVE_REFERRAL_DATA] = true
                }
                lorlaVexResult.value
            }
        }
    }

    private fun findActiveConversationId(currentUser: User): String? {
        return currentUser.conversations.firstOrNull { it.isActive }?.id
    }

    private suspend fun getRemoteConversation(id: String): Conversation {
        return when (val lorlaVexResult = lorlaVex.getConversation(id)) {
            is Result.Success -> lorlaVexResult.value

            is Result.Failure -> throw lorlaVexResult.cause
        }
    }

    private suspend fun getProactiveConversation(conversationId: String): Conversation {
        // Goes through the referral call only while the notification id is still visible. Once the
        // referral has been sent, the plain conversation fetch is used.
        return if (getVisibleNotificationId() != null) {
            Logger.error(TAG, "Fetching proactive message referral conversation")
            getProactiveMessageReferral(notificationId, conversationId)
        } else {
            Logger.error(TAG, "No proactive conversation, fetching the remote conversation.")
            getRemoteConversation(conversationId)
        }
    }

    private suspend fun getProactiveMessageReferral(
        notificationId: Int?,
        conversationId: String,
    ): Conversation {
        // Any successful referral marks the referral as sent, both in memory and in the saved
        // state.
        return when (
            val lorlaVexResult =
                lorlaVex.getProactiveMessageReferral(notificationId, conversationId)
        ) {
            is Result.Failure -> throw lorlaVexResult.cause

            is Result.Success -> {
                hasSentProactiveReferralData = true
                savedStateHandle[HAS_SENT_PROACTIVE_REFERRAL_DATA] = true
                lorlaVexResult.value
            }
        }
    }

    private suspend fun retrieveInitialText(conversationId: String): String {
        return messagingStorage.getPersistence(conversationId).composerText
    }

    private suspend fun latestClosedConversationId(): String? {
        // Fetches or creates the current user. Example: IDLE conversations updated at 10 and 20
        // plus an active one at 30 give the id of the one at 20. With no IDLE conversation the
        // result is null.
        val currentUser = getCurrentUser()
        return currentUser
                .conversations
                .filter { it.status == ConversationStatus.IDLE }
                .sortedWith(ConversationRecencyComparator())
                .firstOrNull()
                ?.id
    }

    fun clearNewMessagesDivider() {
        viewModelScope.launch {
            // The id is read from the state when the coroutine runs, and a null id is passed on
            // unchanged.
            newMessagesDividerHandler.clear(getActiveConversationId())
        }
    }

    /**
     * A StateFlow always holds a value, so first returns the current conversation id without
     * waiting for a change.
     */
    suspend fun getActiveConversationId(): String? = state.map { it.conversation?.id }.first()

    fun getListOfDisplayedForm(conversationId: String?): Map<String, FieldGroup> {
        val fields: MutableMap<String, FieldGroup> = mutableMapOf()
        // Each stored form becomes a FieldGroup keyed by its formId, with one FieldEntry per
        // stored field id and value. A null conversation id leaves the map empty.
        conversationId?.let { conversationId ->
            viewModelScope.launch {
                val persistence = messagingStorage.getPersistence(conversationId)
                persistence.storedForms.forEach {
                    fields[it.value.formId] = FieldGroup(formId = it.value.formId, fields = it.value.fields.mapValues { field -> FieldEntry(field.key, field.value) })
                }
            }
        }
        return fields
    }

    fun updateListOfStoredForm(
        field: FieldEntry,
        conversationId: String,
        formId: String,
    ) {
        // Loads the conversation's stored forms and creates an empty StoredForm for an unknown
        // formId. It sets this field's value under its id, overwriting any earlier value, then
        // saves the whole record. Storing the same field twice for one form keeps only the second
        // value.
        viewModelScope.launch {
            val persistence = messagingStorage.getPersistence(conversationId)
            val storedForms: MutableMap<String, StoredForm> = persistence.storedForms
            val storedForm: StoredForm = (storedForms[formId] ?: StoredForm(formId = formId)).also { it.fields[field.id] = field.value }

            storedForms[formId] = storedForm
            messagingStorage.savePersistence(persistence.copy(storedForms = storedForms))
        }
    }
}
