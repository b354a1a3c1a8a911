package app.conversationslist

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.ThemeColors
import app.time.ConversationsListRepository
import featureflags.FeatureFlagManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import lorlavex.api.EventListener
import lorlavex.api.LorlaVex
import lorlavex.api.LorlaVexEvent
import lorlavex.api.Result
import settings.MessagingSettings
import support.VisibleScreenTracker
import zendesk.messaging.android.internal.model.ConversationEntry
import zendesk.messaging.android.internal.model.ConversationEntry.LoadMoreStatus

/**
 * The conversations list screen's state and its operations, one for each callback of a
 * [ConversationsListRendering]. The first page loads on creation; a next page loads when the
 * list reaches its end, one page at a time, and a failed page loads again only on retry.
 * Conversations to open (a tapped row, a newly created conversation) come out of
 * [conversationToOpen].
 */
@Suppress("UNUSED_PARAMETER")
internal class ConversationsViewModel(
    messagingSettings: MessagingSettings,
    colorTheme: ThemeColors,
    private val lorlaVex: LorlaVex,
    savedStateHandle: SavedStateHandle,
    private val mainDispatcher: CoroutineDispatcher,
    ioDispatcher: CoroutineDispatcher,
    private val repository: ConversationsListRepository,
    visibleScreenTracker: VisibleScreenTracker,
    featureFlagManager: FeatureFlagManager,
) : ViewModel() {

    /**
     * Settings and config values are read once here. Only the connection status is kept current,
     * by the event listener.
     */
    private val state = MutableStateFlow(
        ConversationsListScreenState(
            colorTheme = colorTheme,
            title = messagingSettings.title,
            description = messagingSettings.description,
            logoUrl = messagingSettings.toolbarImageUrl,
            isMultiConvoEnabled = lorlaVex.config.settings.multiConversationsEnabled,
            canUserCreateMoreConversations = lorlaVex.config.integration.canUserCreateMoreConversations,
            connectionStatus = lorlaVex.connectionStatus,
        )
    )

    /**
     * Each id reaches a single collector. send waits when the buffer is full, but trySend drops
     * the id.
     */
    private val toOpen = Channel<String>(Channel.BUFFERED)

    /** The id of each conversation the screen should open. */
    val conversationToOpen: Flow<String> = toOpen.receiveAsFlow()

    // The kit calls its listeners on its own threads; a listed conversation's row is replaced on the screen's.
    private val eventListener = EventListener { event ->
        when (event) {
            is LorlaVexEvent.ConnectionStatusChanged -> state.update { it.copy(connectionStatus = event.connectionStatus) }
            is LorlaVexEvent.ConversationUpdated -> viewModelScope.launch(mainDispatcher) {
                // Rows are rebuilt only when repository.update returns true, and the current
                // load-more status is kept.
                if (repository.update(event.conversation)) state.update { it.withRows(it.loadMoreStatus) }
            }
            else -> Unit
        }
    }

    init {
        // Paired with the removal in onCleared. Without that removal, the kit would keep calling
        // into a cleared model.
        lorlaVex.addEventListener(eventListener)
        loadConversations()
    }

    fun getStateFlow(): StateFlow<ConversationsListScreenState> = state

    /** onStartPaging: the next page, unless none exists or one is loading or has failed. */
    fun loadMore() {
        val current = state.value
        // A page that is loading or has failed blocks further pages. A failed page waits for
        // retry.
        if (current.conversationsListState == ConversationsListState.SUCCESS && current.shouldLoadMore &&
            current.loadMoreStatus == LoadMoreStatus.NONE
        ) {
            // The offset is the number of rows already held. With 20 loaded, the next page starts
            // at 20.
            loadPage(current.currentPaginationOffset)
        }
    }

    /** onRetryClicked: the whole list when it failed, else the page that failed. */
    fun retry() {
        val current = state.value
        when {
            // A failure of the whole list is checked first. In any other state, retry does
            // nothing.
            current.conversationsListState == ConversationsListState.FAILED_CONVERSATIONS -> loadConversations()
            current.loadMoreStatus == LoadMoreStatus.FAILED -> loadPage(current.currentPaginationOffset)
        }
    }

    /** onNewConversationClicked: creates one; the new row goes first and the conversation opens. */
    fun createConversation() {
        // A second tap while a create is pending is ignored.
        if (state.value.createConversationState == CreateConversationState.LOADING) return
        state.update { it.copy(createConversationState = CreateConversationState.LOADING) }
        viewModelScope.launch(mainDispatcher) {
            when (val result = repository.createConversation()) {
                is Result.Success -> {
                    // Rows are re-read so the new conversation shows before its id is sent to be
                    // opened.
                    state.update { it.withRows(it.loadMoreStatus).copy(createConversationState = CreateConversationState.SUCCESS) }
                    toOpen.send(result.value.id)
                }
                is Result.Failure -> state.update { it.copy(createConversationState = CreateConversationState.FAILED) }
            }
        }
    }

    /** onDismissCreateConversationError. */
    fun dismissCreateConversationError() {
        state.update { it.copy(createConversationState = CreateConversationState.IDLE) }
    }

    /** onListItemClicked and onConversationClicked: the row's conversation opens. */
    fun openConversation(item: ConversationEntry.ConversationItem) {
        // trySend never suspends. If the buffer is full, this id is dropped.
        toOpen.trySend(item.id)
    }

    /** The rendering of state with each callback joined to its operation. */
    fun rendering(state: ConversationsListScreenState, onBackButtonClicked: () -> Unit): ConversationsListRendering =
        ConversationsListRendering.ConversationsListRenderingBuilder()
            .setOnBackButtonClicked(onBackButtonClicked)
            .setOnNewConversationClicked(::createConversation)
            .setOnListItemClicked(::openConversation)
            .setOnConversationClicked(::openConversation)
            .setOnRetryClicked(::retry)
            .setOnStartPaging(::loadMore)
            .setOnDismissCreateConversationError(::dismissCreateConversationError)
            .updateState { state }
            .build()

    override fun onCleared() {
        lorlaVex.removeEventListener(eventListener)
    }

    private fun loadConversations() {
        state.update { it.copy(conversationsListState = ConversationsListState.LOADING) }
        viewModelScope.launch(mainDispatcher) {
            // Rows held from before stay on screen while this loads. The result decides whether
            // more pages exist.
            when (val result = repository.loadPage(0)) {
                is Result.Success -> state.update {
                    it.withRows(LoadMoreStatus.NONE, result.value).copy(conversationsListState = ConversationsListState.SUCCESS)
                }
                is Result.Failure -> state.update { it.copy(conversationsListState = ConversationsListState.FAILED_CONVERSATIONS) }
            }
        }
    }

    private fun loadPage(offset: Int) {
        // LOADING is set before the launch, so another loadMore in the same frame sees a status
        // other than NONE and returns.
        state.update { it.withRows(LoadMoreStatus.LOADING) }
        viewModelScope.launch(mainDispatcher) {
            when (val result = repository.loadPage(offset)) {
                is Result.Success -> state.update { it.withRows(LoadMoreStatus.NONE, result.value) }
                is Result.Failure -> state.update { it.withRows(LoadMoreStatus.FAILED) }
            }
        }
    }

    /** The repository's rows, with the load-more row at the end while a next page loads or has failed. */
    private fun ConversationsListScreenState.withRows(
        status: LoadMoreStatus,
        hasMore: Boolean = shouldLoadMore,
    ): ConversationsListScreenState {
        // Rows always come from the repository, never from the state. The offset excludes the
        // load-more row: 3 rows plus that row give an offset of 3.
        val rows = repository.conversations()
        return copy(
            conversations = if (hasMore && status != LoadMoreStatus.NONE) rows + repository.loadMoreEntry(status) else rows,
            shouldLoadMore = hasMore,
            loadMoreStatus = status,
            currentPaginationOffset = rows.size,
        )
    }
}
