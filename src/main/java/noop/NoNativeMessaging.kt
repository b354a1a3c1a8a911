package noop

import android.content.Context
import nativemessaging.NativeMessaging

/**
 * The native messaging used when none is built: messaging is disabled remotely or no factory was given.
 * It shows nothing.
 */
object NoNativeMessaging : NativeMessaging {
    override fun show(context: Context) = Unit
}
