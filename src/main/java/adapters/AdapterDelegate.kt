package adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the items of a list that it is for; a [DelegateManager] hands each item to the first
 * delegate that takes it, and to the fallback delegate when none does.
 */
abstract class AdapterDelegate<T> {

    /**
     * A fallback delegate is never matched through isForViewType; it receives only items that no
     * other delegate claims.
     */
    open val isFallback: Boolean get() = false

    abstract fun isForViewType(item: T): Boolean

    abstract fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun onBindViewHolder(item: T, holder: RecyclerView.ViewHolder)
}
