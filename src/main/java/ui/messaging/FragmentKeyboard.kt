/*
 * Hides the soft keyboard for the currently focused view, doing nothing when the input service or
 * focused view is missing.
 */
package ui.messaging

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity

internal fun FragmentActivity.hideKeyboard() {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        ?: return
    val view = currentFocus ?: return
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}
