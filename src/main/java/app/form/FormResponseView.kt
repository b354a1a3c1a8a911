/*
 * Draws a whole form response as a bordered column with one FieldResponseView per answer. Each
 * render replaces all child views, building each row from a FieldValue, with its fieldId as the
 * label and its value as the answer, in the response's text colour.
 */
package app.form

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import util.ViewUtils
import ui.DimenIds
import ui.Renderable

class FormResponseView(
    context: Context, attrs: AttributeSet? = null, defAttr: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defAttr, defStyleRes), Renderable<FormResponseRendering> {

    private var rendering: FormResponseRendering = FormResponseRendering()
    /**
     * The same padding is used both around the column and as each row's margin.
     */
    private val padding: Int = context.resources.getDimensionPixelOffset(DimenIds.formPadding)

    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(padding, padding, padding, padding)
        clipChildren = true
        orientation = VERTICAL
        // Rendering once in init draws the default rendering's border and background before any
        // caller renders.
        render { it }
    }

    override fun render(renderingUpdate: (FormResponseRendering) -> FormResponseRendering) {
        rendering = renderingUpdate(rendering)
        // The two float parameters keep their default values
        ViewUtils.applyBorderedBackground(
            this@FormResponseView,
            rendering.responseState.borderColor,
            backgroundColor = rendering.responseState.backgroundColor
        )
        // Children are dropped and rebuilt on each render, so the row count always equals the size
        // of fieldResponses, and an empty list leaves only the bordered box.
        removeAllViews()
        rendering.responseState.fieldResponses.forEach { fieldResponse ->

            val field = FieldResponseView(context)

            field.render { fieldResponseRendering ->
                fieldResponseRendering.toBuilder().updateState { state ->
                    state.copy(
                        fieldResponse.fieldId,
                        fieldResponse.value,
                        this@FormResponseView.rendering.responseState.textColor
                    )
                }.build()
            }

            val fieldParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            fieldParams.setMargins(padding, padding, padding, padding)
            addView(field, fieldParams)
        }


    }
}
