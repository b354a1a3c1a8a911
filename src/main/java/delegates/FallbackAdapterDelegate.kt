/*
 * A catch-all delegate: it claims every item and marks itself as the fallback. Each bind empties
 * the row's frame, so an item no other delegate draws shows as a blank row.
 */
package delegates

import android.view.ViewGroup
import adapters.AdapterDelegate
import androidx.recyclerview.widget.RecyclerView
import app.common.ConversationItem

/**
 * Takes the items no other delegate draws, and draws nothing for them.
 */
class FallbackAdapterDelegate : AdapterDelegate<ConversationItem>() {

    override val isFallback: Boolean get() = true

    override fun isForViewType(item: ConversationItem): Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = CellViewHolder(parent)

    override fun onBindViewHolder(item: ConversationItem, holder: RecyclerView.ViewHolder) {
        (holder as CellViewHolder).frame.removeAllViews()
    }
}
