package ui

import cc.uat.cdp.yesplay.R

/** Dimension resources looked up by the views. */
object DimenIds {
    /**
     * Resource ids, not sizes; read them through resources to get pixels.
     */
    val formPadding = R.dimen.form_padding
    val fieldSpacing = R.dimen.field_spacing
}
