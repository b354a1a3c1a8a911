/*
 * Draws a divider item as one small label centred in the row, in the bundled placeholder colour.
 * It takes no listeners and keeps no state.
 */
package delegates

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import adapters.AdapterDelegate
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.ConversationItem
import cc.uat.cdp.yesplay.R

/**
 * Draws a divider of the log (a day, or where the new messages start) as its centred label.
 */
class MessagesDividerAdapterDelegate : AdapterDelegate<ConversationItem>() {

    override fun isForViewType(item: ConversationItem): Boolean = item is ConversationItem.DividerItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = CellViewHolder(parent)

    override fun onBindViewHolder(item: ConversationItem, holder: RecyclerView.ViewHolder) {
        val frame = (holder as CellViewHolder).frame
        frame.removeAllViews()
        val label = TextView(frame.context).apply {
            // The cast holds because isForViewType accepts only DividerItem.
            text = (item as ConversationItem.DividerItem).text
            textSize = 12f
            setTextColor(ContextCompat.getColor(context, R.color.conversation_placeholder))
            val padding = resources.getDimensionPixelSize(R.dimen.conversation_cell_padding)
            setPadding(padding, padding, padding, padding)
        }
        // A wrap-content size with centre gravity keeps the label in the middle of the full-width
        // frame.
        frame.addView(label, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
