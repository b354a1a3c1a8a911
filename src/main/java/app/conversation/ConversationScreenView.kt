/*
 * Draws a ConversationRendering's state onto a fixed layout and routes each user input back to
 * that rendering's callbacks. The init block inflates the layout, finds its views and wires the
 * adapter, scroll listener, buttons and text watcher once. Every listener reads the rendering
 * field when it fires, so each render's replacement takes effect without rewiring. render applies
 * the header, banners, list, composer and bottom sheets in turn. A few fields remember what the
 * previous render applied, so the composer text is replaced and a sheet is shown only when the
 * state changes.
 */
package app.conversation

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.LoadMoreStatus
import app.common.UserState
import app.header.ConversationHeaderState
import app.header.HeaderView
import cc.uat.cdp.yesplay.R
import images.ImageInfo
import lorlavex.api.ConnectionStatus
import ui.Renderable
import ui.bottomsheet.BottomSheetView

/**
 * The conversation screen: header, connection banner, message log, load and retry states,
 * composer, and the bottom sheets for a failed postback and a denied permission. It draws the
 * state of the rendering it is given, and each control calls the rendering's callback.
 */
class ConversationScreenView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), Renderable<ConversationRendering> {

    /**
     * Starts as a default rendering and is replaced by render. Listeners look it up when they
     * fire, so input before the first render reaches the default rendering's callbacks.
     */
    private var rendering = ConversationRendering()
    private val headerView: HeaderView
    private val connectionBanner: TextView
    private val messageList: RecyclerView
    private val loadingIndicator: ProgressBar
    private val retryButton: Button
    private val seeLatestButton: Button
    private val composer: LinearLayout
    private val attachButton: ImageButton
    private val composerInput: EditText
    private val sendButton: ImageButton
    private val adapter = MessageListAdapter()
    /**
     * Each sheet is created the first time it is shown and reused after that.
     */
    private var postbackErrorSheet: BottomSheetView? = null
    private var deniedPermissionSheet: BottomSheetView? = null

    // What the last render applied, so that a render changes the composer text and shows a sheet
    // only when the state does.
    private var renderedComposerText: String? = null
    /**
     * True while render itself sets the composer text, so the text watcher does not report that
     * change as typing.
     */
    private var settingComposerText = false
    /**
     * Whether each sheet's flag was set at the previous render.
     */
    private var postbackErrorShown = false
    private var deniedPermissionShown = false

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.conversation_screen, this)
        headerView = findViewById(R.id.conversationHeader)
        connectionBanner = findViewById(R.id.connectionBanner)
        messageList = findViewById(R.id.messageList)
        loadingIndicator = findViewById(R.id.loadingIndicator)
        retryButton = findViewById(R.id.retryButton)
        seeLatestButton = findViewById(R.id.seeLatestButton)
        composer = findViewById(R.id.composer)
        attachButton = findViewById(R.id.attachButton)
        composerInput = findViewById(R.id.composerInput)
        sendButton = findViewById(R.id.sendButton)

        // stackFromEnd keeps a short log pinned to the bottom, next to the composer.
        messageList.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        messageList.adapter = adapter
        adapter.setOnMessageClickListener { rendering.failedMessageClicked(it) }
        adapter.setOnFormSubmitListener { fields, item -> rendering.formCompleted(fields, item) }
        adapter.setOnFieldChangeListener { entry, formId -> rendering.formDisplayedFieldsChanged(entry, formId) }
        adapter.setOnFormFocusChangeListener { rendering.formFocusChanged(it) }
        adapter.setOnQuickReplyClickListener { rendering.replyActionSelected(it) }
        adapter.setOnActionClickListener { actionId, text -> rendering.sendPostbackMessage(actionId, text) }
        adapter.setUriHandler { uri -> rendering.uriHandler.onUriClicked(uri) }
        // Tapping the load-more row retries after a failed load and otherwise loads. Nothing
        // happens when the conversation has no messages to take a timestamp from.
        adapter.setOnLoadMoreListener {
            oldestTimestamp()?.let {
                if (rendering.state.loadMoreStatus == LoadMoreStatus.FAILED) rendering.retryLoadMoreClicked(it) else rendering.loadMoreMessages(it)
            }
        }
        messageList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(-1) is false once the list cannot move further up, that is,
                // once its top is visible.
                if (!recyclerView.canScrollVertically(-1)) loadMoreAtTop()
            }
        })

        connectionBanner.setOnClickListener { rendering.retryConnectionClicked() }
        retryButton.setOnClickListener { rendering.retryConnectionClicked() }
        // Scrolls locally right away rather than waiting for a render that sets scrollToTheBottom.
        seeLatestButton.setOnClickListener {
            rendering.seeLatestClicked()
            scrollToBottom()
        }
        // The attach button's id goes along, for the picker to anchor to.
        attachButton.setOnClickListener { rendering.attachButtonClicked(it.id) }
        sendButton.setOnClickListener {
            // Whitespace-only text is not sent. Clearing afterwards fires the watcher, which
            // reports an empty text but no typing.
            val text = composerInput.text.toString().trim()
            if (text.isNotEmpty()) {
                rendering.sendButtonClicked(text)
                composerInput.text.clear()
            }
        }
        composerInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(editable: Editable?) {
                val text = editable?.toString().orEmpty()
                // The send button follows both the field's enabled state and its text; for
                // example, "  " leaves it disabled.
                sendButton.isEnabled = composerInput.isEnabled && text.isNotBlank()
                if (!settingComposerText) {
                    // Typing is reported only for non-empty text, so clearing the field reports
                    // the change without a typing signal.
                    if (text.isNotEmpty()) rendering.typing()
                    rendering.composerTextChanged(text)
                }
            }
        })
        // Starts disabled because the field starts empty and afterTextChanged has not run yet.
        sendButton.isEnabled = false
    }

    /**
     * [listener] gets the image of an image message when it is tapped.
     */
    fun setOnImageClickListener(listener: (ImageInfo) -> Unit) {
        adapter.setOnImageClickListener(listener)
    }

    override fun render(renderingUpdate: (ConversationRendering) -> ConversationRendering) {
        // The update function receives the previous rendering, so callers can change only the
        // parts they need.
        rendering = renderingUpdate(rendering)
        val state = rendering.state
        val colors = state.colorTheme

        // A colour of 0 is treated as unset. The view then keeps its layout's background, and the
        // header gets null for each unset colour.
        colors.getBackgroundColor().takeIf { it != 0 }?.let { setBackgroundColor(it) }
        headerView.render { header ->
            header.toBuilder()
                .setOnBackButtonClicked { rendering.backButtonClicked() }
                .updateState {
                    ConversationHeaderState(
                        title = state.title,
                        description = state.description,
                        imageUrl = state.toolbarImageUrl.takeIf { it.isNotEmpty() }?.let(Uri::parse),
                        backgroundColor = colors.getBackgroundColor().takeIf { it != 0 },
                        statusBarColor = colors.getStatusBarColor().takeIf { it != 0 },
                        titleColor = colors.getTextColor().takeIf { it != 0 },
                    )
                }
                .build()
        }

        // A connectionStatus in the state wins; only when it is null does the SDK's connection
        // state decide whether the banner shows.
        connectionBanner.visibility = if ((state.connectionStatus ?: state.sdkConnectionState) == ConnectionStatus.DISCONNECTED) VISIBLE else GONE
        loadingIndicator.visibility = if (state.status == RefreshStatus.LOADING) VISIBLE else GONE
        retryButton.visibility = if (state.status == RefreshStatus.FAILED) VISIBLE else GONE
        seeLatestButton.visibility = if (state.shouldSeeLatestViewVisible) VISIBLE else GONE

        adapter.setAgentName(state.title)
        adapter.setTyping(state.typingUser is UserState.User)
        adapter.setDisplayedForms(state.mapOfDisplayedForms)
        // Scrolling waits until the diff is applied, so the last position exists when
        // scrollToBottom reads itemCount.
        adapter.submitList(state.messageLog) {
            if (state.scrollToTheBottom) scrollToBottom()
        }

        renderComposer(state)
        renderBottomSheets(state)
    }

    private fun renderComposer(state: ConversationScreenState) {
        composer.visibility = state.messageComposerVisibility
        // The state's composer text wins; the initial text only fills in when the composer text is
        // empty.
        val composerText = state.composerText.ifEmpty { state.initialText }
        // An empty text brings nothing to show, so the composer keeps what the user is typing.
        if (composerText.isNotEmpty() && composerText != renderedComposerText) {
            renderedComposerText = composerText
            // Skipping setText when the field already holds the text keeps the cursor where it is
            // and avoids a watcher call.
            if (composerText != composerInput.text.toString()) {
                settingComposerText = true
                composerInput.setText(composerText)
                settingComposerText = false
            }
        }
        composerInput.isEnabled = !state.blockChatInput
        // Recomputed here because enabling or disabling the field does not fire the text watcher.
        sendButton.isEnabled = !state.blockChatInput && composerInput.text.isNotBlank()
        // The attach button needs attachments enabled and at least one source, either gallery or
        // camera.
        attachButton.visibility =
            if (state.isAttachmentsEnabled && (state.gallerySupported || state.cameraSupported)) VISIBLE else GONE
        attachButton.isEnabled = !state.blockChatInput
    }

    private fun renderBottomSheets(state: ConversationScreenState) {
        if (state.showPostbackErrorBanner && !postbackErrorShown) {
            val sheet = postbackErrorSheet ?: BottomSheetView(context).also { postbackErrorSheet = it }
            sheet.render { sheetRendering ->
                sheetRendering.toBuilder()
                    .setOnActionClicked { rendering.postbackFailedDismissed() }
                    .setOnDismissed { rendering.postbackFailedDismissed() }
                    .updateState {
                        it.copy(
                            messageText = context.getString(R.string.conversation_postback_error, state.postbackErrorText),
                            actionText = context.getString(R.string.conversation_dismiss),
                            showBottomSheet = true,
                        )
                    }
                    .build()
            }
        }
        // Recorded after the check, so a flag that stays true across renders shows the sheet once.
        // It shows again only after some render has the flag false.
        postbackErrorShown = state.showPostbackErrorBanner

        if (state.showDeniedPermission && !deniedPermissionShown) {
            val sheet = deniedPermissionSheet ?: BottomSheetView(context).also { deniedPermissionSheet = it }
            sheet.render { sheetRendering ->
                sheetRendering.toBuilder()
                    .setOnActionClicked { rendering.deniedPermissionActionClicked() }
                    .setOnDismissed { rendering.deniedPermissionDismissed() }
                    .updateState {
                        it.copy(
                            messageText = context.getString(R.string.conversation_denied_permission),
                            actionText = context.getString(R.string.conversation_settings),
                            showBottomSheet = true,
                        )
                    }
                    .build()
            }
        }
        // Same edge rule as the postback sheet.
        deniedPermissionShown = state.showDeniedPermission
    }

    // Older messages are asked for once the list is scrolled to its top, while the conversation
    // has more and no load is running or has failed (a failed load waits for its retry tap).
    private fun loadMoreAtTop() {
        val state = rendering.state
        // hasPrevious must be exactly true; a null conversation or a null flag counts as nothing
        // more to load.
        if (state.conversation?.hasPrevious != true) return
        if (state.loadMoreStatus == LoadMoreStatus.LOADING || state.loadMoreStatus == LoadMoreStatus.FAILED) return
        oldestTimestamp()?.let { rendering.loadMoreMessages(it) }
    }

    /**
     * The smallest message timestamp, or null when there is no conversation or it has no messages.
     * Older pages are requested relative to this value.
     */
    private fun oldestTimestamp(): Double? = rendering.state.conversation?.messages?.minOfOrNull { it.timestamp }

    private fun scrollToBottom() {
        // An empty list has no position to scroll to.
        if (adapter.itemCount > 0) messageList.scrollToPosition(adapter.itemCount - 1)
    }
}
