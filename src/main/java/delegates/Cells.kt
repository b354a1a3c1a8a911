package delegates

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import zendesk.conversationkit.android.model.MessageAction

/**
 * A row of the message list: a frame its delegate fills again at each bind.
 */
internal class CellViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    FrameLayout(parent.context).apply {
        /**
         * Full width, so a delegate can place its content at either edge; the height follows the
         * content.
         */
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
) {
    // The cast holds because the constructor always passes a FrameLayout.
    val frame: FrameLayout get() = itemView as FrameLayout
}

/**
 * A theme colour, or the bundled colour [fallback] while no theme has been applied (every theme
 * colour reads 0 until then).
 */
internal fun Context.themed(color: Int, fallback: Int): Int =
    if (color != 0) color else ContextCompat.getColor(this, fallback)

/**
 * A button for a postback action, disabled while its postback is being sent.
 */
internal fun Context.postbackButton(action: MessageAction.Postback, onClick: (String, String) -> Unit): Button =
    Button(this).apply {
        text = action.text
        // The button shows the state the action had at bind time; it is re-enabled only when it is
        // rebound with isLoading false.
        isEnabled = !action.isLoading
        // The listener gets the action's id, then its text, in that order.
        setOnClickListener { onClick(action.id, action.text) }
    }
