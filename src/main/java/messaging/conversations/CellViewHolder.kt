package messaging.conversations

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder of one cell of the conversations list.
 */
internal abstract class CellViewHolder(view: View) : RecyclerView.ViewHolder(view)
