package util

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.inputmethod.InputMethodManager

object ViewUtils {

    /**
     * Gives [view] a rounded background of [backgroundColor] with a [borderColor] stroke; the radius
     * and the stroke width are in dp.
     */
    fun applyBorderedBackground(
        view: View,
        borderColor: Int,
        cornerRadius: Float = 8f,
        borderWidth: Float = 1f,
        backgroundColor: Int
    ) {
        // Converts dp to px: at density 2.0 the default 8 dp radius is 16 px and the 1 dp stroke 2
        // px.
        val density = view.resources.displayMetrics.density
        view.background = GradientDrawable().apply {
            this.cornerRadius = cornerRadius * density
            // The stroke is cut to whole pixels: 1 dp at density 1.5 gives 1 px.
            setStroke((borderWidth * density).toInt(), borderColor)
            setColor(backgroundColor)
        }
    }

    fun applyBackground(view: View, backgroundColor: Int) {
        // Replaces any background, including the border from applyBorderedBackground.
        view.setBackgroundColor(backgroundColor)
    }

    /** Does nothing when the input method service is unavailable. */
    fun hideKeyboard(view: View) {
        val inputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
