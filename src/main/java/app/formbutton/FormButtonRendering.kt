/*
 * Holds a click callback and a button state, both fixed at construction and copied from a nested
 * Builder. toBuilder seeds a new builder with the current values, so a caller can change one field
 * and build a new rendering. A fresh Builder starts with a callback that only logs and a default
 * FormButtonState.
 */
package app.formbutton

import logging.Logger

class FormButtonRendering(builder: Builder) {
  val onButtonClicked: () -> Unit
  val buttonState: FormButtonState

  constructor() : this(Builder()) {
  }

  fun toBuilder(): Builder {
    return Builder(this)
  }

  class Builder constructor() {
    /**
     * Stands in for an unset callback, so a click with no handler only logs instead of doing
     * nothing silently.
     */
    private object DefaultOnButtonClicked : () -> Unit {
      private fun logNullCallback() {
        Logger.log("FormButtonRendering", "FormButtonRendering#onButtonClicked == null")
      }

      override fun invoke(): Unit {
        this.logNullCallback()
      }
    }

    private var onButtonClicked: () -> Unit

    private var buttonState: FormButtonState

    /**
     * The delegated primary constructor's init sets the defaults first, then both fields are
     * overwritten with the rendering's values.
     */
    constructor(rendering: FormButtonRendering) : this() {
      this.onButtonClicked = rendering.onButtonClicked
      this.buttonState = rendering.buttonState
    }

    fun build(): FormButtonRendering {
      return FormButtonRendering(this)
    }

    fun getOnButtonClicked(): () -> Unit {
      return onButtonClicked
    }

    fun getButtonState(): FormButtonState {
      return buttonState
    }

    fun setOnButtonClicked(onButtonClicked: () -> Unit): Builder {
      this.onButtonClicked = onButtonClicked
      return this
    }

    /**
     * The transform gets the current state, so { it.copy(isLoading = true) } keeps the text and
     * colors and changes only the loading flag.
     */
    fun updateState(stateUpdate: (FormButtonState) -> FormButtonState): Builder {
      this.buttonState = stateUpdate(this.buttonState)
      return this
    }

    init {
      this.onButtonClicked = DefaultOnButtonClicked
      this.buttonState = FormButtonState()
    }
  }

  private companion object {}

  init {
    this.onButtonClicked = builder.getOnButtonClicked()
    this.buttonState = builder.getButtonState()
  }
}
