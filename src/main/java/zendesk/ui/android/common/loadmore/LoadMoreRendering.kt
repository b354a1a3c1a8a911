/*
 * Holds what a load-more cell shows and the callback it runs on retry; both are read-only. Changes
 * go through a Builder seeded from the current rendering, so updating the state keeps the callback
 * and the other way round.
 */
package zendesk.ui.android.common.loadmore

/**
 * A load-more cell's state and its retry callback; change it through [toBuilder].
 */
class LoadMoreRendering private constructor(builder: Builder) {

    constructor() : this(Builder())

    val state: LoadMoreState = builder.state
    val onRetryClicked: () -> Unit = builder.onRetryClicked

    fun toBuilder(): Builder = Builder(this)

    class Builder() {
        internal var state = LoadMoreState()
            private set
        internal var onRetryClicked: () -> Unit = {}
            private set

        internal constructor(rendering: LoadMoreRendering) : this() {
            state = rendering.state
            onRetryClicked = rendering.onRetryClicked
        }

        fun onRetryClicked(onRetryClicked: () -> Unit): Builder = apply { this.onRetryClicked = onRetryClicked }

        // The update receives the current state, so a caller copies it and changes only the fields
        // it needs.
        fun updateState(stateUpdate: (LoadMoreState) -> LoadMoreState): Builder = apply { state = stateUpdate(state) }

        fun build(): LoadMoreRendering = LoadMoreRendering(this)
    }
}
