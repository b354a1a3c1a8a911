/*
 * Gathers the view ids of the form and the bottom sheet under shorter names than their R.id
 * entries.
 */
package ui

import cc.uat.cdp.yesplay.R

/** View ids looked up by the views. */
object ViewIds {
    val formLayout = R.id.formLayout
    val formFieldCounterLabel = R.id.formFieldCounterLabel
    val formFieldsContainer = R.id.formFieldsContainer
    val submitButton = R.id.submitButton
    val fieldInput = R.id.fieldInput
    /**
     * container, messageView and actionView map to the ids that start with bottomSheet.
     */
    val container = R.id.bottomSheetContainer
    val messageView = R.id.bottomSheetMessage
    val actionView = R.id.bottomSheetAction
}
