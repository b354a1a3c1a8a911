package app.header

import app.core.ActionResult
import app.functions.Action
import app.functions.StateTransform

/**
 * Immutable snapshot copied from a Builder; toBuilder starts a new Builder from these values for
 * modification.
 */
class HeaderRendering(builder: Builder) {
    val content: Action<ActionResult>? = builder.content
    val state: ConversationHeaderState = builder.state

    constructor() : this(Builder())

    fun toBuilder(): Builder = Builder(this)

    class Builder private constructor(
        content: Action<ActionResult>?,
        state: ConversationHeaderState,
    ) {
        var content: Action<ActionResult>? = content; private set
        var state: ConversationHeaderState = state; private set

        // Starts with no content and a default empty header state.
        constructor() : this(null, ConversationHeaderState())

        constructor(rendering: HeaderRendering) : this(rendering.content, rendering.state)

        fun build(): HeaderRendering = HeaderRendering(this)

        fun setContent(content: Action<ActionResult>?): Builder = apply {
            this.content = content
        }

        // Applies the transform to the current state and stores the result, so successive calls
        // compose in order.
        fun updateState(
            stateUpdate: StateTransform<ConversationHeaderState, ConversationHeaderState>,
        ): Builder = apply {
            state = stateUpdate.invoke(state)
        }
    }
}
