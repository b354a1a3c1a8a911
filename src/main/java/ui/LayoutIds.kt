package ui

import cc.uat.cdp.yesplay.R

/** Layout resources looked up by the views. */
object LayoutIds {
    /**
     * Layout resource ids to inflate, not views.
     */
    val formView = R.layout.form_view
    val bottomSheet = R.layout.bottom_sheet
}
