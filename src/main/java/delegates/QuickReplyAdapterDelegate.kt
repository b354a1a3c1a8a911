/*
 * Draws a quick-reply item as a row of buttons, one for each reply in list order, that scrolls
 * sideways and sits at the end edge of the row. The click listener is kept in a field and read
 * when a button is tapped.
 */
package delegates

import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import adapters.AdapterDelegate
import androidx.recyclerview.widget.RecyclerView
import app.common.ConversationItem
import zendesk.conversationkit.android.model.MessageAction

/**
 * Draws a message's quick replies as a row of buttons; a tap hands the reply to the listener.
 */
class QuickReplyAdapterDelegate : AdapterDelegate<ConversationItem>() {

    /**
     * Starts as a no-op, so taps made before a listener is set do nothing.
     */
    private var onQuickReplyClick: (MessageAction.Reply) -> Unit = {}

    fun setOnQuickReplyClickListener(value: (MessageAction.Reply) -> Unit) {
        onQuickReplyClick = value
    }

    override fun isForViewType(item: ConversationItem): Boolean = item is ConversationItem.QuickReplyItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = CellViewHolder(parent)

    override fun onBindViewHolder(item: ConversationItem, holder: RecyclerView.ViewHolder) {
        val frame = (holder as CellViewHolder).frame
        frame.removeAllViews()
        val row = LinearLayout(frame.context)
        (item as ConversationItem.QuickReplyItem).replies.forEach { reply ->
            row.addView(Button(frame.context).apply {
                text = reply.text
                // Because the field is read at tap time, a listener set later also serves buttons
                // already drawn.
                setOnClickListener { onQuickReplyClick(reply) }
            })
        }
        val scroll = HorizontalScrollView(frame.context).apply { addView(row) }
        // END gravity puts the row at the end edge of the full-width frame, and a row wider than
        // the frame scrolls.
        frame.addView(scroll, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END))
    }
}
