package nativemessaging

/**
 * The messaging screens built on a started kit.
 */
interface NativeMessaging
