package ui

import cc.uat.cdp.yesplay.R

/** Style resources looked up by the views, one `val name = R.style.name` a line. */
object StyleIds {
    /**
     * A style resource id, not a style object.
     */
    val bottomSheet = R.style.ConversationBottomSheet
}
