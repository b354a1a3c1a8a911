/*
 * Gathers the string resource ids that the form and its fields use, so that views refer to them by
 * these names.
 */
package ui

import cc.uat.cdp.yesplay.R

/** String resources looked up by the views. */
object StringIds {
    val formSendButton = R.string.form_send_button
    val formNextButton = R.string.form_next_button
    val formFieldCounter = R.string.form_field_counter
    val formFieldRequired = R.string.form_field_required
    val formFieldLength = R.string.form_field_length
    val formFieldEmail = R.string.form_field_email
    val formFieldSelect = R.string.form_field_select
}
