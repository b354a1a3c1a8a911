package messaging.conversations

import cell.ConversationCellState
import cell.ConversationCellView

/**
 * A [CellViewHolder] for showing a Conversation entry.
 *
 * Displays cell for each Conversation entry.
 *
 * @property conversationCellView Reference to the view that will be used to display the cell.
 */
internal class ConversationViewHolder(private val conversationCellView: ConversationCellView) :
    CellViewHolder(conversationCellView) {
    /**
     * Renders a Conversation entry item.
     *
     * @param conversationCellState state of the cell.
     */
    fun bind(conversationCellState: ConversationCellState) {
        // All drawing is delegated to the cell view. The holder keeps no state of its own between
        // binds.
        conversationCellView.render(conversationCellState)
    }
}
