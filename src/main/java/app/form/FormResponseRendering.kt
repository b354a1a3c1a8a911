/*
 * Wraps a FormResponseState; the builder changes it through functions of its previous value, then
 * passes itself to the constructor.
 */
package app.form

class FormResponseRendering(builder: Builder = Builder()) {
    val responseState = builder.state

    class Builder {
        var state: FormResponseState = FormResponseState()
            private set

        fun build() = FormResponseRendering(this)

        fun updateState(stateUpdate: (FormResponseState) -> FormResponseState) =
            apply { state = stateUpdate(state) }
    }
}
