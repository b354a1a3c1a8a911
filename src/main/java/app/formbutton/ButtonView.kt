/*
 * Shows a label centred over a progress indicator in a FrameLayout, and swaps the two as the
 * rendering's loading flag changes. Clicks always go to the latest rendering's callback, because
 * the listener reads the field at click time.
 */
package app.formbutton

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import ui.Renderable
import util.ViewUtils

/** A button with a label that gives way to a progress indicator while loading. */
class ButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), Renderable<FormButtonRendering> {

    private var rendering = FormButtonRendering()
    private val label = TextView(context).apply { gravity = Gravity.CENTER }
    private val progress = ProgressBar(context)

    init {
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setOnClickListener { rendering.onButtonClicked() }
        render { it }
    }

    override fun render(renderingUpdate: (FormButtonRendering) -> FormButtonRendering) {
        rendering = renderingUpdate(rendering)
        val state = rendering.buttonState
        label.text = state.text
        state.textColor?.let { label.setTextColor(it) }
        // Null colours leave whatever was set before, so a later rendering without a colour keeps
        // the earlier one.
        state.backgroundColor?.let { ViewUtils.applyBackground(this, backgroundColor = it) }
        state.loadingColor?.let { progress.indeterminateTintList = ColorStateList.valueOf(it) }
        // The label goes INVISIBLE rather than GONE, so it keeps its height and the button does
        // not shrink while loading.
        label.visibility = if (state.isLoading) INVISIBLE else VISIBLE
        progress.visibility = if (state.isLoading) VISIBLE else GONE
        isClickable = state.isClickable
    }
}
