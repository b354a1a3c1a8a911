/*
 * Holds the callbacks and screen state used to render the conversations list, as an immutable
 * value that changes only through its builder. toBuilder copies every field into a new builder,
 * the setters replace single callbacks, updateState transforms the state, and build produces a
 * fresh rendering. A caller therefore updates a rendering by rebuilding it rather than by mutating
 * it. Every callback defaults to a no-op lambda, and state defaults to an all-default
 * ConversationsListScreenState.
 */
package app.conversationslist

import zendesk.messaging.android.internal.model.ConversationEntry

/**
 * Reads each field once from the builder, so later changes to that builder do not affect this
 * instance.
 */
internal class ConversationsListRendering(
    builder: ConversationsListRendering.ConversationsListRenderingBuilder,
) {
    val onBackButtonClicked: () -> Unit = builder.onBackButtonClicked
    val onNewConversationClicked: () -> Unit = builder.onNewConversationClicked
    val onListItemClicked: (ConversationEntry.ConversationItem) -> Unit = builder.onListItemClicked
    val onRetryClicked: () -> Unit = builder.onRetryClicked
    val onConversationClicked: (ConversationEntry.ConversationItem) -> Unit = builder.onConversationClicked
    val onStartPaging: () -> Unit = builder.onStartPaging
    val onDismissCreateConversationError: () -> Unit = builder.onDismissCreateConversationError
    val state: ConversationsListScreenState = builder.state

    /**
     * Yields a rendering whose callbacks do nothing and whose state holds the defaults.
     */
    constructor() : this(ConversationsListRenderingBuilder())

    fun toBuilder(): ConversationsListRenderingBuilder = ConversationsListRenderingBuilder(this)

    class ConversationsListRenderingBuilder() {
        // The setters are private, so values change only through the chainable set methods,
        // updateState, or the copying constructor.
        internal var onBackButtonClicked: () -> Unit = {}
            private set
        internal var onNewConversationClicked: () -> Unit = {}
            private set
        internal var onListItemClicked: (ConversationEntry.ConversationItem) -> Unit = {}
            private set
        internal var onRetryClicked: () -> Unit = {}
            private set
        internal var onConversationClicked: (ConversationEntry.ConversationItem) -> Unit = {}
            private set
        internal var onStartPaging: () -> Unit = {}
            private set
        internal var onDismissCreateConversationError: () -> Unit = {}
            private set
        internal var state = ConversationsListScreenState()
            private set

        // Copies all eight fields, so a builder from toBuilder reproduces the rendering exactly
        // until a setter or updateState changes it.
        constructor(rendering: ConversationsListRendering) : this() {
            this.onBackButtonClicked = rendering.onBackButtonClicked
            this.onNewConversationClicked = rendering.onNewConversationClicked
            this.onListItemClicked = rendering.onListItemClicked
            this.onRetryClicked = rendering.onRetryClicked
            this.onConversationClicked = rendering.onConversationClicked
            this.onStartPaging = rendering.onStartPaging
            this.onDismissCreateConversationError = rendering.onDismissCreateConversationError
            this.state = rendering.state
        }

        fun setOnDismissCreateConversationError(onDismissCreateConversationError: () -> Unit): ConversationsListRenderingBuilder {
            this.onDismissCreateConversationError = onDismissCreateConversationError
            return this
        }

        fun setOnBackButtonClicked(onBackButtonClicked: () -> Unit): ConversationsListRenderingBuilder {
            this.onBackButtonClicked = onBackButtonClicked
            return this
        }

        fun setOnNewConversationClicked(onClickLambda: () -> Unit): ConversationsListRenderingBuilder {
            this.onNewConversationClicked = onClickLambda
            return this
        }

        fun setOnListItemClicked(onListItemClickLambda: (ConversationEntry.ConversationItem) -> Unit): ConversationsListRenderingBuilder {
            this.onListItemClicked = onListItemClickLambda
            return this
        }

        fun setOnRetryClicked(onClickLambda: () -> Unit): ConversationsListRenderingBuilder {
            this.onRetryClicked = onClickLambda
            return this
        }

        fun setOnConversationClicked(onClickLambda: (ConversationEntry.ConversationItem) -> Unit): ConversationsListRenderingBuilder {
            this.onConversationClicked = onClickLambda
            return this
        }

        fun setOnStartPaging(onStartPagingLambda: () -> Unit): ConversationsListRenderingBuilder {
            this.onStartPaging = onStartPagingLambda
            return this
        }

        /**
         * Updates the state.
         *
         * @param stateUpdate The state update to apply. Sample usage:
         * ```
         * {
         *     it.copy(someField = newValue)
         * }
         * ```
         */
        fun updateState(stateUpdate: (ConversationsListScreenState) -> ConversationsListScreenState): ConversationsListRenderingBuilder {
            // The lambda receives the current state, so several updateState calls compose; for
            // example, one setting the title and another setting shouldLoadMore to true keep both
            // changes.
            this.state = stateUpdate.invoke(state)
            return this
        }

        // Each call makes a new rendering snapshot from the builder's current values.
        fun build(): ConversationsListRendering = ConversationsListRendering(this)
    }
}
