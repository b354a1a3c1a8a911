/*
 * Package-level state for the list: a string Intent extra for encoded credentials, plus the
 * last-built credentials and flags.
 */
package app.conversationslist

import android.content.Intent
import common.IntentExtra
import credentials.Credentials

private val credentialsKey = IntentExtra.StringExtra("CREDENTIALS")

internal var Intent.credentials: String by credentialsKey

internal var savedCredentials: Credentials? = null

internal var flags: Int = 0
