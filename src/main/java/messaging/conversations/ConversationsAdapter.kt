/*
 * Shows conversation entries in a RecyclerView, diffing submitted lists with
 * ConversationDiffCallback. getItemViewType maps each entry's subtype to a ConversationViewType
 * ordinal, onCreateViewHolder turns that ordinal back into the matching holder, and
 * onBindViewHolder casts the item to the subtype that holder expects. Click callbacks go through
 * wrapper lambdas, so both listener properties can be swapped after holders exist.
 */
package messaging.conversations

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import factory.ConversationCellFactory
import zendesk.messaging.android.internal.model.ConversationEntry

/**
 * Adapter used to display the entries of the conversations list.
 */
internal class ConversationsAdapter :
    ListAdapter<ConversationEntry, CellViewHolder>(
        ConversationDiffCallback
    ) {

    /**
     * Read only when a click happens, so reassigning it also affects rows already created.
     */
    var listItemClickListener: (ConversationEntry.ConversationItem) -> Unit = {}
    var retryClickListener: (ConversationEntry.LoadMore) -> Unit = {}

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
        if (holder is ConversationViewHolder) {
            val conversationEntry = getItem(position) as ConversationEntry.ConversationItem
            holder.bind(ConversationCellFactory.createConversationCellState(conversationEntry, holder.itemView, { listItemClickListener(it) }))
        }

        if (holder is LoadMoreViewHolder) {
            holder.bind(getItem(position) as ConversationEntry.LoadMore)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellViewHolder {
        // Relies on getItemViewType returning ordinals; for example 1 maps to LOAD_MORE, and an
        // out-of-range number throws.
        return when (ConversationViewType.values()[viewType]) {
            ConversationViewType.CONVERSATION -> ConversationViewHolder(
                ConversationCellFactory.createConversationCell(parent = parent) { listItemClickListener(it) }
            )
            ConversationViewType.LOAD_MORE -> {
                val loadMoreView = ConversationCellFactory.createLoadMore(parent)
                LoadMoreViewHolder(loadMoreView) { entry -> retryClickListener(entry) }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Checked before getItem, which would otherwise be asked for index -1.
        if (position == RecyclerView.NO_POSITION) {
            return RecyclerView.INVALID_TYPE
        }
        return when (getItem(position)) {
            is ConversationEntry.ConversationItem -> ConversationViewType.CONVERSATION.ordinal
            is ConversationEntry.LoadMore -> ConversationViewType.LOAD_MORE.ordinal
        }
    }
}
