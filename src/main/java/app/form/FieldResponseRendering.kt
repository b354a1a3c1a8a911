/*
 * Holds a field response's state in an immutable rendering that changes only by copying it into a
 * Builder, updating the state there and building again.
 */
package app.form

class FieldResponseRendering(builder: Builder = Builder()) {
    val state = builder.state

    fun toBuilder() = Builder(this)

    class Builder() {
        var state: FieldResponseState = FieldResponseState()
            private set

        constructor(rendering: FieldResponseRendering) : this() {
            state = rendering.state
        }

        fun updateState(stateUpdate: (FieldResponseState) -> FieldResponseState) =
            apply { state = stateUpdate(state) }

        fun build() = FieldResponseRendering(this)
    }
}
