package util

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

/**
 * The colour the context's theme gives the attribute [attr].
 */
fun Context.resolveColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    // data is returned as it is; it holds a colour only when attr resolves to one.
    return value.data
}
