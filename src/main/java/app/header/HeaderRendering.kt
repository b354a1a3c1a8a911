/*
 * Pairs a header state with an optional back-button action. A Builder can start empty or copy an
 * existing rendering, then edit it and build a new one.
 */
package app.header

import app.core.ActionResult
import app.functions.Action
import app.functions.StateTransform

/**
 * Copies both builder values at construction, so later changes to the same builder leave an
 * already built rendering unchanged.
 */
class HeaderRendering(builder: Builder) {
    val onBackButtonClicked: Action<ActionResult>? = builder.onBackButtonClicked
    val state: ConversationHeaderState = builder.state

    constructor() : this(Builder())

    fun toBuilder(): Builder = Builder(this)

    class Builder private constructor(
        onBackButtonClicked: Action<ActionResult>?,
        state: ConversationHeaderState,
    ) {
        var onBackButtonClicked: Action<ActionResult>? = onBackButtonClicked; private set
        var state: ConversationHeaderState = state; private set

        // Starts with no back button action and a default empty header state.
        constructor() : this(null, ConversationHeaderState())

        constructor(rendering: HeaderRendering) : this(rendering.onBackButtonClicked, rendering.state)

        fun build(): HeaderRendering = HeaderRendering(this)

        fun setOnBackButtonClicked(onBackButtonClicked: Action<ActionResult>?): Builder = apply {
            this.onBackButtonClicked = onBackButtonClicked
        }

        fun updateState(
            stateUpdate: StateTransform<ConversationHeaderState, ConversationHeaderState>,
        ): Builder = apply {
            // The transform receives the current state, and its result replaces it, so successive
            // updateState calls compose in call order.
            state = stateUpdate.invoke(state)
        }
    }
}
