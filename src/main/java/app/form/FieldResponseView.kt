/*
 * Shows one answered field as two stacked text views, the label above the answer, both in the
 * state's single text colour.
 */
package app.form

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import ui.Renderable

/** A field of a form response: its label above its answer. */
class FieldResponseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), Renderable<FieldResponseRendering> {

    private var rendering = FieldResponseRendering()
    private val label = TextView(context)
    private val response = TextView(context)

    init {
        orientation = VERTICAL
        addView(label)
        addView(response)
    }

    override fun render(renderingUpdate: (FieldResponseRendering) -> FieldResponseRendering) {
        // Each render applies the update to the last rendering kept here, so an update that
        // returns its argument unchanged just redraws the current state.
        rendering = renderingUpdate(rendering)
        val state = rendering.state
        label.text = state.label
        label.setTextColor(state.textColor)
        response.text = state.response
        response.setTextColor(state.textColor)
    }
}
