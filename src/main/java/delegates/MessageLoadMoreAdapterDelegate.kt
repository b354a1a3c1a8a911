/*
 * Draws the load-more row of the log. Each bind clears the frame and adds one centred view chosen
 * by status: a progress bar while LOADING, or else a padded label whose tap calls the listener
 * stored by setOnLoadMoreListener.
 */
package delegates

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import adapters.AdapterDelegate
import androidx.recyclerview.widget.RecyclerView
import app.common.ConversationItem
import app.common.LoadMoreStatus
import cc.uat.cdp.yesplay.R

/**
 * Draws the top row of the log while older messages load (a progress bar) or after their load
 * failed (a label that runs the load-more listener when tapped).
 */
class MessageLoadMoreAdapterDelegate : AdapterDelegate<ConversationItem>() {

    /**
     * Null until set, and while it is null a tap on the label does nothing.
     */
    private var onLoadMore: (() -> Unit)? = null

    fun setOnLoadMoreListener(action: (() -> Unit)?) {
        onLoadMore = action
    }

    override fun isForViewType(item: ConversationItem): Boolean = item is ConversationItem.LoadMoreItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = CellViewHolder(parent)

    override fun onBindViewHolder(item: ConversationItem, holder: RecyclerView.ViewHolder) {
        val frame = (holder as CellViewHolder).frame
        frame.removeAllViews()
        val status = (item as ConversationItem.LoadMoreItem).loadMoreStatus
        val view: View = if (status == LoadMoreStatus.LOADING) {
            ProgressBar(frame.context)
        } else {
            TextView(frame.context).apply {
                // FAILED shows the failure text, and any other status that is not loading shows
                // the plain load-more text; both labels respond to taps.
                setText(if (status == LoadMoreStatus.FAILED) R.string.conversation_load_more_failed else R.string.conversation_load_more)
                val padding = resources.getDimensionPixelSize(R.dimen.conversation_cell_padding)
                setPadding(padding, padding, padding, padding)
                // The listener is read at tap time, so a new one also serves labels already shown.
                setOnClickListener { onLoadMore?.invoke() }
            }
        }
        frame.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
