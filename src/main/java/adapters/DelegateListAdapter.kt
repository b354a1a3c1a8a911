package adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose items are drawn by the delegates of [delegateManager]; submitList diffs the
 * new list against the shown one with [diffCallback].
 */
open class DelegateListAdapter<T>(
    diffCallback: DiffUtil.ItemCallback<T>,
    private val delegateManager: DelegateManager<T>,
) : ListAdapter<T, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * The view type is the delegate's index in the manager, so onCreateViewHolder finds the same
     * delegate from it.
     */
    override fun getItemViewType(position: Int): Int = delegateManager.getItemViewType(getItem(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegateManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The delegate that binds is picked by the holder's itemViewType, not by the position.
        delegateManager.onBindViewHolder(getItem(position), holder)
    }
}
