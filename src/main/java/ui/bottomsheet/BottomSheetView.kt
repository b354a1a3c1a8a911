/*
 * Displays a BottomSheetRendering in a dialog. Construction applies a style, inflates the layout,
 * finds three views and renders the default rendering. Each render call replaces the stored
 * rendering with the update's result, paints colors and text, rewires the listeners, and shows the
 * sheet when the state asks for it. Showing starts a main-thread coroutine that cancels the dialog
 * after the state's duration, and dismiss or window detachment cancels that coroutine. An action
 * click calls the action handler and then dismisses. A cancel, by the user or the timer, calls the
 * dismiss handler.
 */
package ui.bottomsheet

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import ui.AttrIds
import ui.LayoutIds
import ui.Renderable
import ui.StyleIds
import ui.ViewIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import util.resolveColor

class BottomSheetView : BottomSheetDialog, Renderable<BottomSheetRendering> {

    override fun render(renderingUpdate: (BottomSheetRendering) -> BottomSheetRendering) {
        // The update receives the previous rendering, so changes build on each other across calls;
        // init passes an identity update to paint the defaults.
        rendering = renderingUpdate(rendering)

        val state = rendering.state
        val backgroundColor = state.backgroundColor ?: context.resolveColor(AttrIds.backgroundColor)
        val messageTextColor = state.messageTextColor ?: context.resolveColor(AttrIds.messageTextColor)
        val actionTextColor = state.actionTextColor ?: context.resolveColor(AttrIds.actionTextColor)

        container?.setBackgroundColor(backgroundColor)
        messageView?.text = state.messageText
        messageView?.setTextColor(messageTextColor)
        actionView?.text = state.actionText
        actionView?.setTextColor(actionTextColor)
        actionView?.setOnClickListener(::onActionClick)
        setOnCancelListener(::onCancel)

        // This only shows the sheet: a state with showBottomSheet false leaves an already visible
        // sheet open.
        if (state.showBottomSheet) {
            showBottomSheet()
        }
    }

    private fun cancelScope() {
        scope?.cancel()
        scope = null
    }

    private var container: LinearLayout? = null
    private var messageView: TextView? = null
    private var actionView: TextView? = null


    private var rendering = BottomSheetRendering()
    private var scope: CoroutineScope? = null

    private fun onActionClick(view: View) {
        rendering.onActionClicked()
        // This is dismiss, not cancel, so the cancel listener and onDismissed do not run after an
        // action click.
        dismiss()
    }

    private fun onCancel(di: DialogInterface) {
        rendering.onDismissed()
    }

    private fun showBottomSheet() {
        // This guard stops repeated renders of a showing sheet from starting a second timer.
        if (!isShowing) {
            show()

            // Hide the bottom sheet again once the state's duration has passed
            scope = CoroutineScope(Dispatchers.Main).also { scope ->
                scope.launch {
                    // Uses the duration from the rendering that is stored when the coroutine
                    // starts running.
                    delay(rendering.state.duration)
                    if (isShowing) {
                        // Uses cancel rather than dismiss so the cancel listener runs and
                        // onDismissed is reported for a timeout.
                        this@BottomSheetView.cancel()
                    }
                }
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Stops a pending timer so it cannot cancel the sheet after it has been closed by other
        // means.
        cancelScope()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelScope()
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    private fun init(context: Context) {
        context.theme.applyStyle(StyleIds.bottomSheet, false)

        setContentView(LayoutIds.bottomSheet)

        container = this.findViewById(ViewIds.container)
        messageView = this.findViewById(ViewIds.messageView)
        actionView = this.findViewById(ViewIds.actionView)

        // Apply the default rendering as it is
        render(NoOpRenderingUpdate)

        setCancelable(true)
    }

    private object NoOpRenderingUpdate : (BottomSheetRendering) -> BottomSheetRendering {
        override fun invoke(rendering: BottomSheetRendering): BottomSheetRendering = rendering
    }
}
