/*
 * Shows a ConversationsListRendering's state in a fixed layout and sends taps and end-of-list
 * signals back through the rendering's callbacks. init inflates the layout and wires the adapter,
 * the scroll and layout listeners and the buttons once. Each listener reads the rendering field
 * when it fires, so every render only stores the new rendering and sets views. render sets texts,
 * visibilities, the adapter's list and the theme colours from the state. startPagingAtEnd can fire
 * many times while the end stays visible, so onStartPaging receives repeated calls.
 */
package app.conversationslist

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cc.uat.cdp.yesplay.R
import lorlavex.api.ConnectionStatus
import messaging.conversations.ConversationsAdapter

/**
 * The conversations list screen's view: header, connection notice, the rows, the load and error
 * states and the new-conversation button. Host it anywhere and give it each new rendering; the
 * rendering's callbacks receive the taps, and onStartPaging fires whenever the list's end shows.
 */
class ConversationsListView(context: Context) : LinearLayout(context) {

    private val adapter = ConversationsAdapter()
    private var rendering = ConversationsListRendering()

    private val headerView: View
    private val titleView: TextView
    private val descriptionView: TextView
    private val connectionView: TextView
    private val recyclerView: RecyclerView
    private val loadingView: ProgressBar
    private val failedView: View
    private val createFailedView: View
    private val newConversationButton: Button

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.conversations_list_view, this, true)
        headerView = findViewById(R.id.conversations_list_header)
        titleView = findViewById(R.id.conversations_list_title)
        descriptionView = findViewById(R.id.conversations_list_description)
        connectionView = findViewById(R.id.conversations_list_connection)
        recyclerView = findViewById(R.id.conversations_list_recycler)
        loadingView = findViewById(R.id.conversations_list_loading)
        failedView = findViewById(R.id.conversations_list_failed)
        createFailedView = findViewById(R.id.conversations_list_create_failed)
        newConversationButton = findViewById(R.id.conversations_list_new_conversation)

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // Row taps and the adapter's retry row go to the current rendering; the retry row uses the
        // same callback as the retry button.
        adapter.listItemClickListener = { rendering.onListItemClicked(it) }
        adapter.retryClickListener = { rendering.onRetryClicked() }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Fires on every scroll step, so onStartPaging can be called many times while the end
            // of the list stays visible.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = startPagingAtEnd()
        })
        // Also checks after each layout pass, so a first page too short to scroll still triggers
        // paging without any scroll.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener { startPagingAtEnd() }
        findViewById<View>(R.id.conversations_list_back).setOnClickListener { rendering.onBackButtonClicked() }
        findViewById<View>(R.id.conversations_list_retry).setOnClickListener { rendering.onRetryClicked() }
        findViewById<View>(R.id.conversations_list_dismiss).setOnClickListener { rendering.onDismissCreateConversationError() }
        newConversationButton.setOnClickListener { rendering.onNewConversationClicked() }
    }

    internal fun render(rendering: ConversationsListRendering) {
        this.rendering = rendering
        val state = rendering.state
        titleView.text = state.title
        descriptionView.text = state.description
        // An empty description is hidden rather than left as a blank line.
        descriptionView.visibility = if (state.description.isEmpty()) View.GONE else View.VISIBLE
        // Only DISCONNECTED shows the notice; any other status hides it.
        connectionView.visibility = if (state.connectionStatus == ConnectionStatus.DISCONNECTED) View.VISIBLE else View.GONE
        loadingView.visibility = if (state.conversationsListState == ConversationsListState.LOADING) View.VISIBLE else View.GONE
        // Both kinds of failure show the same error view and hide the list.
        val failed = state.conversationsListState == ConversationsListState.FAILED_CONVERSATIONS ||
            state.conversationsListState == ConversationsListState.FAILED_ENTRY_POINT
        failedView.visibility = if (failed) View.VISIBLE else View.GONE
        recyclerView.visibility = if (failed) View.GONE else View.VISIBLE
        adapter.submitList(state.conversations)
        // The button needs multi-conversation support and room for another conversation.
        newConversationButton.visibility =
            if (state.isMultiConvoEnabled && state.canUserCreateMoreConversations) View.VISIBLE else View.GONE
        // Disabled while a creation is running, so taps cannot start a second one.
        newConversationButton.isEnabled = state.createConversationState != CreateConversationState.LOADING
        createFailedView.visibility =
            if (state.createConversationState == CreateConversationState.FAILED) View.VISIBLE else View.GONE
        // The theme's colours once applied; until then the layout's own.
        state.colorTheme.getPrimaryColor().takeIf { it != 0 }?.let { headerView.setBackgroundColor(it) }
        state.colorTheme.getAccentColor().takeIf { it != 0 }?.let {
            newConversationButton.backgroundTintList = ColorStateList.valueOf(it)
        }
    }

    private fun startPagingAtEnd() {
        // Requires at least one row, because an empty list also cannot scroll down and would
        // otherwise ask for a next page.
        if (adapter.itemCount > 0 && !recyclerView.canScrollVertically(1)) {
            rendering.onStartPaging()
        }
    }
}
