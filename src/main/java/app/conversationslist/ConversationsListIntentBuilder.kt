/*
 * Builds an Intent that opens ConversationsListActivity with encoded credentials, and copies the
 * credentials and any flags set into package-level variables.
 */
package app.conversationslist

import android.content.Context
import android.content.Intent
import credentials.Credentials
import zendesk.messaging.android.internal.conversationslistscreen.ConversationsListActivity

internal class ConversationsListIntentBuilder(
    context: Context,
    credentials: Credentials,
) {
    val intent = Intent(context, ConversationsListActivity::class.java)

    init {
        intent.credentials = Credentials.encode(credentials)
        // Kept in memory beside the encoded extra; each new builder overwrites the previous value.
        savedCredentials = credentials
    }

    fun setFlags(flags: Int): ConversationsListIntentBuilder {
        intent.flags = flags
        app.conversationslist.flags = flags
        return this
    }
}
