/*
 * Holds a bottom sheet's state together with its action and dismiss callbacks, and builds it
 * through a nested Builder. The Builder starts from a default state and two handlers that only log
 * a warning. Its setters and updateState return the same builder so calls can be chained, and
 * build hands the builder to the constructor, which copies its three values. toBuilder seeds a
 * builder from an existing rendering, so one part can be changed while the rest is kept.
 */
package ui.bottomsheet

import logging.Logger

class BottomSheetRendering(builder: Builder) {

    /**
     * Yields a rendering with the default state and the two logging handlers.
     */
    constructor() : this(Builder())

    val state: BottomSheetState = builder.getState()
    val onActionClicked: () -> Unit = builder.getOnActionClicked()
    val onDismissed: () -> Unit = builder.getOnDismissed()

    class Builder {

        private var state: BottomSheetState = BottomSheetState()
        private var onActionClicked: () -> Unit = MissingActionClickedHandler
        private var onDismissed: () -> Unit = MissingDismissedHandler

        fun build(): BottomSheetRendering {
            return BottomSheetRendering(this)
        }

        constructor() {}

        // Copies all three values, so toBuilder followed directly by build gives a rendering with
        // the same state and the same handler instances.
        constructor(rendering: BottomSheetRendering) {
            this.state = rendering.state
            this.onActionClicked = rendering.onActionClicked
            this.onDismissed = rendering.onDismissed
        }

        fun getState(): BottomSheetState {
            return state
        }

        fun getOnActionClicked(): () -> Unit {
            return onActionClicked
        }

        fun getOnDismissed(): () -> Unit {
            return onDismissed
        }

        fun setOnActionClicked(onBottomSheetActionClicked: () -> Unit): Builder {
            this.onActionClicked = onBottomSheetActionClicked
            return this
        }

        fun setOnDismissed(onBottomSheetDismissed: () -> Unit): Builder {
            this.onDismissed = onBottomSheetDismissed
            return this
        }

        // Applies the function to the current state and stores the result, so consecutive calls
        // compose in order.
        fun updateState(stateUpdate: (BottomSheetState) -> BottomSheetState): Builder {
            state = stateUpdate(state)
            return this
        }

        // Default handler that only logs that no action handler was set
        private object MissingActionClickedHandler : () -> Unit {

            override operator fun invoke() = logMissingHandler()

            private fun logMissingHandler() {
                Logger.warn(TAG, "BottomSheetRendering#onBottomSheetActionClicked == null")
            }
        }

        // Default handler that only logs that no dismiss handler was set
        private object MissingDismissedHandler : () -> Unit {

            override operator fun invoke() = logMissingHandler()

            private fun logMissingHandler() {
                Logger.warn(TAG, "BottomSheetRendering#onBottomSheetDismissed == null")
            }
        }
    }

    fun toBuilder(): Builder {
        return Builder(this)
    }

    /**
     * The nested handler objects use this tag for their warnings.
     */
    private companion object {
        private const val TAG = "BottomSheetRendering"
    }
}
