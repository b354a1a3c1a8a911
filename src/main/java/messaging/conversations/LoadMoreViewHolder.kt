/*
 * Renders the load-more row of the conversations list. bind rebuilds the LoadMoreView rendering
 * from a LoadMore entry: it attaches a retry callback tied to that entry, copies in the retry text
 * and theme colours, and translates the entry's status into the view's own status enum.
 */
package messaging.conversations

import androidx.core.content.ContextCompat
import theme.ThemeColorResources
import zendesk.messaging.android.internal.model.ConversationEntry
import zendesk.ui.android.common.loadmore.LoadMoreView
import zendesk.ui.android.common.loadmore.LoadMoreState

/**
 * With a null onRetryClick, retry taps do nothing.
 */
internal class LoadMoreViewHolder(
    private val loadMoreView: LoadMoreView,
    val onRetryClick: ((ConversationEntry.LoadMore) -> Unit)?
) : CellViewHolder(loadMoreView) {

    /**
     * Renders a [ConversationEntry.LoadMore] item.
     * @param loadMoreEntry The [ConversationEntry.LoadMore] entry containing the information used to render the item.
     */
    fun bind(loadMoreEntry: ConversationEntry.LoadMore) {
        // Each bind replaces the retry handler, so a recycled holder retries the entry it
        // currently shows.
        loadMoreView.render { loadMoreRendering ->
            loadMoreRendering.toBuilder()
                .onRetryClicked { onRetryClick?.invoke(loadMoreEntry) }
                .updateState { loadMoreModel ->
                    loadMoreModel.copy(
                        loadMoreEntry.retryText,
                        ContextCompat.getColor(
                            itemView.context,
                            ThemeColorResources.accessoryColor
                        ),
                        ContextCompat.getColor(
                            itemView.context,
                            ThemeColorResources.textColor
                        ),
                        when (loadMoreEntry.status) {
                            // Statuses map one-to-one by name between the entry and the view.
                            ConversationEntry.LoadMoreStatus.LOADING -> LoadMoreState.LoadMoreStatus.LOADING
                            ConversationEntry.LoadMoreStatus.FAILED -> LoadMoreState.LoadMoreStatus.FAILED
                            ConversationEntry.LoadMoreStatus.NONE -> LoadMoreState.LoadMoreStatus.NONE
                        }
                    )
                }
                .build()
        }
    }
}
