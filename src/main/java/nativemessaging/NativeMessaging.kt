package nativemessaging

import android.content.Context

/**
 * The messaging screens built on a started kit.
 */
interface NativeMessaging {

    /** Shows messaging: the host app's one call to open the screens. Without screens it shows nothing. */
    fun show(context: Context) = Unit
}
