package ui

import cc.uat.cdp.yesplay.R

/** Theme attributes looked up by the views, one `val name = R.attr.name` a line. */
object AttrIds {
    /**
     * Attribute ids; read the colour through the theme, as resolveColor does.
     */
    val messageTextColor = R.attr.bottomSheetMessageTextColor
    val actionTextColor = R.attr.bottomSheetActionTextColor
    val backgroundColor = R.attr.bottomSheetBackgroundColor
}
