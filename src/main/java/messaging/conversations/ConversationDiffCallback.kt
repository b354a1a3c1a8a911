package messaging.conversations

import androidx.recyclerview.widget.DiffUtil
import zendesk.messaging.android.internal.model.ConversationEntry

/**
 * Callback used for diffing the list of items to display in the conversations list.
 */
internal object ConversationDiffCallback : DiffUtil.ItemCallback<ConversationEntry>() {
    /**
     * Full equality, so any change to an entry's data causes its row to be rebound.
     */
    override fun areContentsTheSame(oldItem: ConversationEntry, newItem: ConversationEntry): Boolean {
        return oldItem == newItem
    }

    /**
     * Rows count as the same item when their ids match, so DiffUtil reports a change instead of a
     * remove and insert.
     */
    override fun areItemsTheSame(oldItem: ConversationEntry, newItem: ConversationEntry): Boolean {
        return oldItem.id == newItem.id
    }
}
