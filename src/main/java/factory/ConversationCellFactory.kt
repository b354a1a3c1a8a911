/*
 * Builds the rows of the conversations list and the state that fills a cell from a conversation
 * entry. The cell view and the load-more view both get the layout params a RecyclerView item
 * needs. Colours come from the theme colour resources, read through the view's context, and the
 * cell's click handler travels in its state.
 */
package factory

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cell.ConversationCellState
import cell.ConversationCellView
import theme.ThemeColorResources
import zendesk.messaging.android.internal.model.ConversationEntry
import zendesk.ui.android.common.loadmore.LoadMoreView

/**
 * Builds the conversations list's cells and their states.
 */
internal object ConversationCellFactory {

    /**
     * The state's onClick takes no argument; it closes over the entry, so the caller's handler
     * gets the entry this state was built for.
     */
    fun createConversationCellState(
        entry: ConversationEntry.ConversationItem,
        view: View,
        onClick: (ConversationEntry.ConversationItem) -> Unit,
    ): ConversationCellState = ConversationCellState(
        participantName = entry.participantName,
        avatarUrl = entry.avatarUrl,
        lastMessage = entry.lastMessage,
        dateTimestamp = entry.dateTimestamp,
        unreadMessagesCount = entry.unreadMessagesCount,
        textColor = ContextCompat.getColor(view.context, ThemeColorResources.textColor),
        secondaryTextColor = ContextCompat.getColor(view.context, ThemeColorResources.secondaryTextColor),
        badgeColor = ContextCompat.getColor(view.context, ThemeColorResources.accentColor),
        onClick = { onClick(entry) },
    )

    /** The click reaches onClick through each bound state ([createConversationCellState]). */
    @Suppress("UNUSED_PARAMETER")
    fun createConversationCell(parent: ViewGroup, onClick: (ConversationEntry.ConversationItem) -> Unit): ConversationCellView =
        ConversationCellView(parent.context).apply {
            // Full width and content height, given as RecyclerView's own params type because the
            // view becomes a list item.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

    fun createLoadMore(parent: ViewGroup): LoadMoreView =
        LoadMoreView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
}
