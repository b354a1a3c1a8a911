/*
 * Reads the message log's label texts from string resources through the given context, so they
 * follow its configuration. Each method is a single lookup, with any argument formatted into the
 * string.
 */
package app.conversation

import android.content.Context
import cc.uat.cdp.yesplay.R

/**
 * The texts of the message log's labels and dividers.
 */
class LabelProvider(private val context: Context) {

    fun sending(): String = context.getString(R.string.messaging_label_sending)

    /**
     * sizeMb is the resource's format argument; for example, 25 fills its placeholder with 25.
     */
    fun tooLarge(sizeMb: Int): String = context.getString(R.string.messaging_label_too_large, sizeMb)

    fun failed(): String = context.getString(R.string.messaging_label_failed)

    fun justNow(): String = context.getString(R.string.messaging_label_just_now)

    fun timestamp(formatted: String): String = context.getString(R.string.messaging_label_timestamp, formatted)

    fun failedForm(): String = context.getString(R.string.messaging_label_failed_form)

    fun justNowInbound(): String = context.getString(R.string.messaging_label_just_now_inbound)

    fun newMessagesLabel(): String = context.getString(R.string.messaging_label_new_messages)
}
