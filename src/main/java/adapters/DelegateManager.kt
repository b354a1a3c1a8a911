package adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Picks the delegate of an item: its view type is the index of the first delegate, fallback
 * delegates left out, whose isForViewType is true, else the index of the fallback.
 */
class DelegateManager<T>(vararg delegates: AdapterDelegate<T>) {

    private val delegates = delegates.toList()

    fun getItemViewType(item: T): Int {
        val index = delegates.indexOfFirst { !it.isFallback && it.isForViewType(item) }
        // Returns -1 when no delegate matches and none is a fallback.
        return if (index >= 0) index else delegates.indexOfFirst { it.isFallback }
    }

    /**
     * viewType must be an index that getItemViewType returned.
     */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegates[viewType].onCreateViewHolder(parent)

    fun onBindViewHolder(item: T, holder: RecyclerView.ViewHolder) {
        delegates[holder.itemViewType].onBindViewHolder(item, holder)
    }
}
