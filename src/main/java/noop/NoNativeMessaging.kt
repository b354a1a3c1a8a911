package noop

import nativemessaging.NativeMessaging

/**
 * The native messaging used when none is built: messaging is disabled remotely or no factory was given.
 */
object NoNativeMessaging : NativeMessaging
